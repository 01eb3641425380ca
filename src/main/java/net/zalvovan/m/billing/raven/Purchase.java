package net.zalvovan.m.billing.raven;

import org.json.JSONObject;

/**
 * 스토어 구매 정보. purchaseState: "0" bought, "1" pending, "2" refunded.
 */
public interface Purchase {

    long getTransactionId();

    String getStoreType();

    String getApplicationId();

    String getProductId();

    String getTransactionIdOnMarket();

    String getCurrencyCodeOnMarket();

    String getAmountMicrosOnMarket();

    String getIpaddr();

    String getPurchaseData();

    String getSignature();

    String getReceipt();

    String getAdid();

    String getSdkVersion();

    String getPlatformId();

    String getNMDeviceKey();

    String getPurchaseState();

    String getOriginalJsonOnMarket();

    String getAppSetId();

    /** The fields under the keys of the Unity purchase map. */
    JSONObject toJSONObject();
}
