package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

/**
 * 스토어 구현 인터페이스. Results are reported through the static IAP.on* methods.
 */
public interface IIAP {

    String getStoreType();

    String getIapSdkVersion();

    void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

    void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener listener);

    void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener);

    void consumeItems(Context context, List<Purchase> list, OnConsumeItemsListener listener);
}
