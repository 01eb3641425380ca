package net.zalvovan.m.billing.raven.refer;

import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

/**
 * 상품 정보: the product server's entry with the store's price for it.
 */
public class IAPSku {

    private final JSONObject product;
    private final SkuDetails details;

    public IAPSku(JSONObject product, SkuDetails details) {
        this.product = product;
        this.details = details;
    }

    private static String micros(long amountMicros) {
        return BigDecimal.valueOf(amountMicros, 6).stripTrailingZeros().toPlainString();
    }

    public String getItemId() {
        return product.optString("PRODUCT_CODE");
    }

    public String getProductId() {
        return details.getSku();
    }

    public String getAmount() {
        return micros(details.getPriceAmountMicros());
    }

    public String getCurrencyCd() {
        return details.getPriceCurrencyCode();
    }

    public String getCurrencySymbol() {
        try {
            return Currency.getInstance(details.getPriceCurrencyCode()).getSymbol();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDispAmount() {
        return details.getPrice();
    }

    public String getDispName() {
        return product.optString("PRODUCT_NAME");
    }

    public String getDispNote() {
        return product.optString("PRODUCT_NOTE");
    }

    public String getImgUrl() {
        return product.optString("IMG_URL");
    }

    public String getDsntRate() {
        return product.optString("DISCOUNT_RATE");
    }

    public String getSource() {
        return product.optString("SOURCE");
    }

    public String getSubscriptionPeriod() {
        return details.getSubscriptionPeriod();
    }

    public String getFreeTrialPeriod() {
        return details.getFreeTrialPeriod();
    }

    public String getIntroductoryAmount() {
        return micros(details.getIntroductoryPriceAmountMicros());
    }

    public String getDispIntroductoryAmount() {
        return details.getIntroductoryPrice();
    }

    public String getIntroductoryPriceCycles() {
        return String.valueOf(details.getIntroductoryPriceCycles());
    }

    public String getIntroductoryPricePeriod() {
        return details.getIntroductoryPricePeriod();
    }

    public String getSubscriptionGroupId() {
        return product.optString("SUBSCRIPTION_GROUP_ID");
    }

    public String getSubscriptionGroupName() {
        return product.optString("SUBSCRIPTION_GROUP_NAME");
    }

    public String getSubscriptionGroupLevel() {
        return product.optString("SUBSCRIPTION_GROUP_LEVEL");
    }

    public String getSubscriptionUpgradeOption() {
        return product.optString("UPGRADE_TYPE");
    }

    public String getSubscriptionDowngradeOption() {
        return product.optString("DOWNGRADE_TYPE");
    }

    public String getKindType() {
        return product.optString("KIND_TYPE");
    }

    public String getRewards() {
        return product.optString("REWARD_ITEM");
    }

    /** The fields under the keys of the Unity SKU map. */
    public JSONObject toJSONObject() throws Exception {
        JSONObject json = new JSONObject();
        json.put("PRODUCT_NO", getItemId());
        json.put("STORE_PRODUCT_NO", getProductId());
        json.put("AMOUNT", getAmount());
        json.put("CURRENCY_CD", getCurrencyCd());
        json.put("DISP_AMOUNT", getDispAmount());
        json.put("PRODUCT_NAME", getDispName());
        json.put("KIND_TYPE", getKindType());
        return json;
    }
}
