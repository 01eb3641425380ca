/*
 * Wraps one private SharedPreferences file for the game guide. It holds a version string, the
 * guide's numeric version and locale, and a date for each transaction URL. createPreference opens
 * the file lazily into a static field and is called by the Context-taking methods. The
 * getGameGuide and setGameGuide methods use that field directly, so one of the other methods must
 * have run first. saveTransaction prunes stale entries through removeNotUse before each write.
 */
package com.zalvovan.uiview.gameguide;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GameGuideDataManager {
	public static final String SETTING_FILENAME = "ZalvovanS.GameGuide";
	public static final String KEY_VERSION = "ZalvovanS.GameGuideVersion";
	public static final String KEY_GAMEGUIDE_VERSION = "GameGuide.Version";
	public static final String KEY_GAMEGUIDE_LOCALE = "GameGuide.Locale";
	static final String TAG = "GameGuideDataManager";
	static private SharedPreferences preferences = null;

    /**
     * Opens the file only once; any later context is ignored.
     */
    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

	public static void setVersion(Context context, String version) {
		if (context == null) {
			return;
		}
		
		createPreference(context);

		// A null or empty version removes the key, so getVersion falls back to "1.0.0".
		SharedPreferences.Editor editor = preferences.edit();
		
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);			
		}
		
		editor.commit();	
	}

    public static String getVersion(Context context){
			if (context == null) {
				return null;
			}

			createPreference(context);

			String version = preferences.getString(KEY_VERSION, "1.0.0");

			return version;
    }
    
	public static void saveTransaction(Context context, JSONObject jObject) {
		if (context == null) {
			return;
		}
		
		// An empty object saves nothing and also skips the pruning.
		if (jObject.length() <= 0) {
			return;
		}
		
		createPreference(context);
		
		// Every save first deletes each String entry whose value is not today's yyyyMMdd date, so
		// only today's URL entries survive; the stored locale and version are kept.
		removeNotUse();
		
		String date = jObject.optString("date");
		String param = jObject.optString("url");
		
		SharedPreferences.Editor editor = preferences.edit();
		// The URL is the key and its yyyyMMdd date is the value that loadTransactions returns.
		editor.putString(param, date);		
		editor.commit();
	}
	
	public static String loadTransactions(Context context, String url) {
		
		if(true == TextUtils.isEmpty(url)) {
			return "";
		}
		
		createPreference(context);
		
		// "" means no transaction has been recorded for this URL.
		return preferences.getString(url, "");
	}
	
	private static void removeNotUse() {
		Map<String, ?> allSavedData = preferences.getAll();
		Iterator<String> iter = allSavedData.keySet().iterator();
		
		SimpleDateFormat frmDate = new SimpleDateFormat("yyyyMMdd",
                Locale.getDefault());
		// Today's stamp in yyyyMMdd form, compared against each stored string value.
		String date = frmDate.format(new Date());
		
		while (true == iter.hasNext()) {
			String key = iter.next();
			Object data = allSavedData.get(key);
			
			if (data == null || KEY_VERSION.equals(key) || KEY_GAMEGUIDE_LOCALE.equals(key)) {
				continue;
			}
			
			// Only String values are pruned, so the long stored under KEY_GAMEGUIDE_VERSION is
			// kept.
			if (data instanceof String) {
				if (((String)data).equals(date)) {
					continue;
				}
				
				System.out.println("Delete not use data");
				
				// Each removal is committed on its own as it is found.
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(key);
				editor.commit();
			}
		}
	}
		

	public static long getGameGuideVersion() {
		long version = preferences.getLong(KEY_GAMEGUIDE_VERSION, 0);
		Log.d(TAG, "gameGuide Version: " + version);

		return version;
	}

	public static void setGameGuideVersion(long version) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(KEY_GAMEGUIDE_VERSION, version);
		editor.commit();
	}

	public static String getGameGuideLocale() {
		String locale = preferences.getString(KEY_GAMEGUIDE_LOCALE, null);
		Log.d(TAG, "gameGuide Locale: " + locale);

		return locale;
	}

	public static void setGameGuideLocale(String locale) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_GAMEGUIDE_LOCALE, locale);
		editor.commit();
	}
}
