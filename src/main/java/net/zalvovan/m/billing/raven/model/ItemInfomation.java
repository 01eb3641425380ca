package net.zalvovan.m.billing.raven.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매할 상품 정보 (the pay server's transaction response).
 */
public class ItemInfomation {

    private final String applicationId;
    private final String productId;

    public ItemInfomation(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        applicationId = object.optString("applicationId");
        productId = object.optString("productId");
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getProductId() {
        return productId;
    }
}
