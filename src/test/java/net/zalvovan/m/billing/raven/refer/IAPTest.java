package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.StoreAccount;
import com.zalvovan.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    private Activity activity;
    private final List<Object[]> results = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        activity = SdkTestSupport.setUp();
        SdkTestSupport.createSession(activity);
        StoreAccount.reset();
    }

    private OnPurchaseListener purchaseListener() {
        return new OnPurchaseListener() {
            @Override
            public void onPurchase(IAPResult result, Purchase purchase) {
                results.add(new Object[] {result, purchase});
            }
        };
    }

    private List<Purchase> remain() {
        final List<Purchase> list = new ArrayList<Purchase>();
        IAP.getRemainTransactions(new OnGetRemainTransactionsListener() {
            @Override
            public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
                list.addAll(purchases);
            }
        });
        return list;
    }

    private IAPResult consume(List<Purchase> purchases) {
        final IAPResult[] consumed = new IAPResult[1];
        org.json.JSONArray array = new org.json.JSONArray();
        for (Purchase p : purchases) array.put(p.toJSONObject());
        IAP.consumeItems(new ConsumeData(true, array.toString()), new OnConsumeItemsListener() {
            @Override
            public void onConsumeItems(IAPResult result) {
                consumed[0] = result;
            }
        });
        return consumed[0];
    }

    private static final String TX = "{transactionId:77,applicationId:'com.zalvovan.rav',productId:'gem_100'}";

    @Test
    public void unpaidStoreDoesNotSell() {
        IAP.createIAP("googleplay");
        IAP.purchase(new PurchaseData(TX), purchaseListener());
        assertEquals(IAPResult.IAPResponse.PURCHASE_FAIL.getResponse(), ((IAPResult) results.get(0)[0]).getResponse());
        assertNull(results.get(0)[1]);
        assertTrue(remain().isEmpty());
    }

    @Test
    public void paidStorePurchaseIsKeptUntilConsumed() {
        IAP.createIAP("googleplay");
        StoreAccount.pay(StoreAccount.PAID);
        IAP.purchase(new PurchaseData(TX), purchaseListener());
        Purchase purchase = (Purchase) results.get(0)[1];
        assertEquals(77, purchase.getTransactionId());
        assertEquals("0", purchase.getPurchaseState());
        assertEquals("KRW", purchase.getCurrencyCodeOnMarket());
        List<Purchase> remaining = remain();
        assertEquals(1, remaining.size());
        assertTrue(consume(remaining).isSuccess());
        assertTrue(remain().isEmpty());
    }

    @Test
    public void dummyStoreCompletesAndKeepsPurchase() {
        IAP.createIAP("dummy");
        IAP.purchase(new PurchaseData(TX), purchaseListener());
        Intent started = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(DummyIAP.class, started).create();
        assertTrue(((IAPResult) results.get(0)[0]).isSuccess());
        assertEquals("dummy", ((Purchase) results.get(0)[1]).getStoreType());
        List<Purchase> remaining = remain();
        assertEquals(1, remaining.size());
        assertTrue(consume(remaining).isSuccess());
        assertTrue(remain().isEmpty());
    }

    @Test
    public void purchaseWithoutTransactionIsRefused() {
        IAP.createIAP("dummy");
        IAP.purchase(new PurchaseData("{productId:'gem_100'}"), purchaseListener());
        assertEquals(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), ((IAPResult) results.get(0)[0]).getResponse());
    }

    @Test
    public void secondPurchaseWhileOneRunsIsRefused() {
        IAP.createIAP("dummy");
        IAP.purchase(new PurchaseData(TX), purchaseListener());
        IAP.purchase(new PurchaseData(TX), purchaseListener());
        assertEquals(1, results.size());
        assertEquals(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), ((IAPResult) results.get(0)[0]).getResponse());
        Robolectric.buildActivity(DummyIAP.class, shadowOf(activity).getNextStartedActivity()).create();
        assertTrue(((IAPResult) results.get(1)[0]).isSuccess());
        consume(remain());
    }
}
