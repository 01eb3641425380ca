package com.zalvovan.uiview.tos.terms;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.storage.SessionDataManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The terms kit's data on the device: each player's agreements that have not reached the terms
 * server yet, and the removal of the agreements that the legacy terms dialogs recorded.
 */
public class TermsDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Terms";
    private static final String KEY_PENDING = "ZalvovanS.PendingAgreements.";

    private final Context context;
    private final SharedPreferences preferences;

    private TermsDataManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public static TermsDataManager with(Context context) {
        return new TermsDataManager(context);
    }

    public void savePendingAgreements(String playerId, String agreements) {
        preferences.edit().putString(KEY_PENDING + playerId, agreements).commit();
    }

    public void removePendingAgreements(String playerId) {
        preferences.edit().remove(KEY_PENDING + playerId).commit();
    }

    /** Player ID to the JSON of the agreements not yet sent. */
    public Map<String, String> getPendingAgreements() {
        Map<String, String> pending = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_PENDING)) {
                pending.put(entry.getKey().substring(KEY_PENDING.length()), String.valueOf(entry.getValue()));
            }
        }
        return pending;
    }

    /** Forgets the agreements of the legacy terms dialogs, now that the terms server holds the player's. */
    public void removeLegacyTermsAgreement() {
        SessionDataManager.removeAgreeTermsOfService(context);
    }
}
