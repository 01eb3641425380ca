package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer naming the purchases to consume (isPurchase) or to cancel: one purchase
 * object or an array of them, each with at least transactionId and purchaseData.
 */
public class ConsumeData {

    private final boolean isPurchase;
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public ConsumeData(boolean isPurchase, String serverResponse) {
        this.isPurchase = isPurchase;
        try {
            String text = serverResponse.trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < array.length(); i++) {
                purchases.add(new PurchaseImpl(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            IAP.logIAP("ConsumeData", "invalid server response : " + serverResponse);
        }
    }

    public boolean isPurchase() {
        return isPurchase;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
