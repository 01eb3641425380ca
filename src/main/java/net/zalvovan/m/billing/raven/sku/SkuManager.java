package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.impl.GoogleIAP;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 상품 리스트 조회: the product server's list, priced by the store. Products that the store does not
 * sell are left out and reported as a SKU alert.
 */
public class SkuManager {

    private static final String TAG = "SkuManager";

    private final Context context;

    public SkuManager(Context context) {
        this.context = context;
    }

    public void querySkuList(String skuDataJson, final OnSkuListener listener) {
        SkuEnvironment environment = SkuEnvironment.getInstance(context);
        if (environment.isError()) {
            listener.onSkuList(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "SKU Environment Unknown Error"), null);
            return;
        }
        new Network().sendSkuList(environment.getSkuListUrl(), skuDataJson, new OnSkuListCallback() {
            @Override
            public void onSkuList(int httpCode, String skuList) {
                JSONArray products;
                try {
                    products = new JSONArray(httpCode == 0 ? skuList : null);
                } catch (Exception e) {
                    IAP.logIAP(TAG, "product list failed : " + httpCode);
                    listener.onSkuList(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), httpCode, "product list failed"), null);
                    return;
                }
                priceProducts(products, listener);
            }
        });
    }

    private void priceProducts(final JSONArray products, final OnSkuListener listener) {
        List<String> skus = new ArrayList<String>();
        for (int i = 0; i < products.length(); i++) {
            skus.add(products.optJSONObject(i).optString("STORE_PRODUCT_CODE"));
        }
        new GoogleIAP(context).querySkuDetails(skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Map<String, SkuDetails> prices = new HashMap<String, SkuDetails>();
                for (SkuDetails details : skuDetailsList) {
                    prices.put(details.getSku(), details);
                }
                List<IAPSku> list = new ArrayList<IAPSku>();
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.optJSONObject(i);
                    SkuDetails details = prices.get(product.optString("STORE_PRODUCT_CODE"));
                    if (details != null) {
                        list.add(new IAPSku(product, details));
                    } else {
                        missing.append(missing.length() == 0 ? "" : ",").append(product.optString("STORE_PRODUCT_CODE"));
                    }
                }
                if (missing.length() > 0) {
                    IAP.sendSkuAlert("SKU not on the store : " + missing);
                }
                listener.onSkuList(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), list);
            }
        });
    }
}
