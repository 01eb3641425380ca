package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 정보, kept as JSON under the keys of the Unity purchase map so that DataManager can store it.
 */
public class PurchaseImpl implements Purchase {

    private final JSONObject json;

    public PurchaseImpl(JSONObject json) {
        this.json = json;
    }

    /**
     * A new purchase of this device: the player, device key, address and SDK version go with the
     * receipt to the server.
     */
    public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId,
                        String transactionIdOnMarket, String purchaseData, String signature) {
        this(new JSONObject());
        set("transactionId", String.valueOf(transactionId));
        set("storeType", storeType);
        set("applicationId", applicationId);
        set("productId", productId);
        set("marketTID", transactionIdOnMarket);
        set("purchaseData", purchaseData);
        set("signature", signature);
        set("purchaseState", "0");
        set("platformId", NmsUtility.getPlayerID());
        set("nmDeviceKey", NmsUtility.getDeviceKey());
        set("ipaddr", DeviceManager.getLocalIpAddress());
        set("sdkVer", IAP.getVersion());
        set("isPlayBilling", "true");
    }

    void set(String key, String value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getTransactionId() {
        return json.optLong("transactionId");
    }

    @Override
    public String getStoreType() {
        return json.optString("storeType");
    }

    @Override
    public String getApplicationId() {
        return json.optString("applicationId");
    }

    @Override
    public String getProductId() {
        return json.optString("productId");
    }

    @Override
    public String getTransactionIdOnMarket() {
        return json.optString("marketTID");
    }

    @Override
    public String getCurrencyCodeOnMarket() {
        return json.optString("currencyCodeOnMarket");
    }

    @Override
    public String getAmountMicrosOnMarket() {
        return json.optString("amountMicrosOnMarket");
    }

    @Override
    public String getIpaddr() {
        return json.optString("ipaddr");
    }

    @Override
    public String getPurchaseData() {
        return json.optString("purchaseData");
    }

    @Override
    public String getSignature() {
        return json.optString("signature");
    }

    @Override
    public String getReceipt() {
        return json.optString("receiptData");
    }

    @Override
    public String getAdid() {
        return json.optString("adid");
    }

    @Override
    public String getSdkVersion() {
        return json.optString("sdkVer");
    }

    @Override
    public String getPlatformId() {
        return json.optString("platformId");
    }

    @Override
    public String getNMDeviceKey() {
        return json.optString("nmDeviceKey");
    }

    @Override
    public String getPurchaseState() {
        return json.optString("purchaseState", "0");
    }

    @Override
    public String getOriginalJsonOnMarket() {
        return json.optString("originalJsonOnMarket");
    }

    @Override
    public String getAppSetId() {
        return json.optString("appSetId");
    }

    @Override
    public JSONObject toJSONObject() {
        return json;
    }
}
