package net.zalvovan.m.billing.raven.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 미소비 구매 저장소: a JSON array of purchases in a preferences file.
 */
public class DataManager {

    private static final String FILE = "net.zalvovan.m.billing.raven.transactions";
    private static final String KEY = "transactions";

    private static JSONArray read(Context context) {
        String text = PreferencesManager.read(context, FILE, KEY);
        try {
            return Utility.isEmpty(text) ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static synchronized boolean saveTransaction(Context context, Purchase purchase) {
        JSONArray array = read(context);
        array.put(purchase.toJSONObject());
        return PreferencesManager.update(context, FILE, KEY, array.toString());
    }

    public static synchronized List<Purchase> loadTransactions(Context context) {
        List<Purchase> list = new ArrayList<Purchase>();
        JSONArray array = read(context);
        for (int i = 0; i < array.length(); i++) {
            list.add(new PurchaseImpl(array.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Removes the stored purchases with the transaction ids of the given ones; returns the last one
     * removed, or null.
     */
    public static synchronized Purchase removeTransactions(Context context, List<Purchase> purchases) {
        Purchase removed = null;
        JSONArray kept = new JSONArray();
        for (Purchase stored : loadTransactions(context)) {
            boolean named = false;
            for (Purchase purchase : purchases) {
                named |= purchase.getTransactionId() == stored.getTransactionId();
            }
            if (named) {
                removed = stored;
            } else {
                kept.put(stored.toJSONObject());
            }
        }
        PreferencesManager.update(context, FILE, KEY, kept.toString());
        return removed;
    }
}
