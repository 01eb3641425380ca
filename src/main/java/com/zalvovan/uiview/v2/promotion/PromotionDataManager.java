package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/*
활성화된 프로모션들의 데이터를 관리
1. Preference 형식으로 프로모션의 설정값 데이터를 관리한다.
	<KEY, VALUE> = < promotionURL, 날짜데이터>
2. 데이터 보유 기한은 만료 기한과 관계 없으며 하루동안 유지한다.
 */
public class PromotionDataManager {
    public static final String SETTING_FILENAME = "Promotion";

    public static final String KEY_VERSION = "ZalvovanS.PromotionVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.PromotionSkipCount";
    
    /**
     * Built from the first non-null Context passed in and reused by every later call.
     */
    private static SharedPreferences preferences = null;
    
    private static void createPreference(Context context) {
    	if(null == preferences) {
	    	preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    	}
    }
    
    public static void saveTransaction(Context context, JSONObject data) {
    	if(null == context) {
    		return ;
    	}
    	
    	// Throws NullPointerException if data is null; an empty object stores nothing and skips
    	// the cleanup.
    	if(data.length() <= 0) {
    		return ;
    	}
    	
    	// SharedPreference는 싱글톤 패턴으로 사용한다.
    	createPreference(context);
    	
    	// 하루가 지난 데이터를 삭제한다.
    	removeNotUse();
    	
    	// 저장되는 데이터는 commit되어야 영구적인 데이터로 사용된다.
    	String dateData = data.optString("date");
    	String promotionURL = data.optString("promotionUrl");
    	SharedPreferences.Editor editor = preferences.edit();
    	// Missing keys become "", so an object without promotionUrl stores its date under the
    	// empty key.
    	editor.putString(promotionURL, dateData);
    	editor.commit();
    }
    
    /**
     * An empty URL returns "" without touching preferences; ctx must be non-null on the first call
     * or createPreference fails.
     */
    public static String loadTransactions(Context ctx, String promotionURL) {
    	// Transaction 데이터 불러오기
		if(true == TextUtils.isEmpty(promotionURL)) {
			return "";
		}
		
		PromotionDataManager.createPreference(ctx);
        return preferences.getString(promotionURL, "");
    }
    
    /*
     1. 하루가 지난 데이터를 삭제한다.
     2. 하루가 지난 경우 해당 promotionURL에는 다른 프로모션URL과 변경되었기 때문에 새로 생성되도록한다.
    */
    private static void removeNotUse() {
    	
    	// Iterates a copy from getAll, so removing keys through the editor during the loop does
    	// not disturb the iterator.
    	Map<String, ?> allEntries = preferences.getAll();
    	Iterator<String> iter = allEntries.keySet().iterator();
    	
        // Formats today as yyyyMMdd, for example 20240105; any stored string not exactly equal is
        // removed.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date systemDate = new Date(); 
        String systemTime = dateFormat.format(systemDate);
    	while(true == iter.hasNext()) {
    		String key = iter.next();
    		Object objDate = allEntries.get(key);
    		// Only String values are checked, so the Long skip counts survive. The version string
    		// is also a String but is kept.
    		if(null != objDate && objDate instanceof String && false == KEY_VERSION.equals(key)) {
    			String saveDate = (String)objDate;
    			// 저장되었던 날짜가 현재의 날짜와 다르다면 삭제한다 promotionURL이 다를 수 있으로 계속해서 데이터가 추가된다
    			if(false == saveDate.equals(systemTime)) {
    				System.out.println("Delete not use data");
    				SharedPreferences.Editor editor = preferences.edit();
    				editor.remove(key);
    				editor.commit();
    			}
    		}
    	}
    }

   
	public static void insertHtmlToDB(Context context, String fileName, String data){ 
        FileOutputStream outputStream = null;
        try {
     	   File targetFile = new File(context.getFilesDir(), fileName);
     	   outputStream = new FileOutputStream(targetFile);
     	   outputStream.write(data.getBytes());
     	   outputStream.close();
        }catch(Exception e) {
     	   e.printStackTrace();
        }finally {
     	   if(null != outputStream) {
     	       try { outputStream.close(); } catch(Exception e) { e.printStackTrace(); }
     	   }
        }
   }

   /**
    * Returns null when the file is absent or reading fails; bytes are decoded with the platform
    * default charset.
    */
   public static String getFileData(Context context, String fileName) {
       File targetFile = new File(context.getFilesDir(), fileName);
       if(null != targetFile && true == targetFile.exists()) {
            FileInputStream fis = null;
            try {
               fis = new FileInputStream(targetFile);
               int readcount = (int)targetFile.length();
               byte[] buffer = new byte[readcount];
               fis.read(buffer);
               fis.close();
               return new String(buffer);
            }catch(Exception e) {
               e.printStackTrace();
            }finally {
               if(null != fis) {
                   try { fis.close(); } catch(Exception e) { e.printStackTrace(); }
               }
            }
       }
       
       return null;
   } 

    /*
     * 버전 설정하기
     */
    public static void setVersion(Context context, String version){
    	if(null == context) {
			return ; 
		}
		
		// SharedPreference는 싱글톤 패턴으로 사용한다.
		createPreference(context);
    	
    	SharedPreferences.Editor editor = preferences.edit();
    	// An empty or null version removes the key, so getVersion then returns "1.0.0".
    	if(TextUtils.isEmpty(version)) {
    	    editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    /*
     * 버전 불러오기 
     */
    public static String getVersion(Context context) {
    	if(null == context) {
			return null;
		}
		
		// SharedPreference는 싱글톤 패턴으로 사용한다.
		createPreference(context);

    	// "1.0.0" when nothing is stored, but null when context is null.
    	return preferences.getString(KEY_VERSION, "1.0.0");
    }

    /*
     * 플레이어별 SKIP 카운트 설정하기
     */
    public static void setSkipCount(Context context, String playerId, long value){
        if(null == context) {
            return ; 
        }
    
        createPreference(context);
    	
        SharedPreferences.Editor editor = preferences.edit();
        if(TextUtils.isEmpty(playerId)) {
            // Keys are "ZalvovanS.PromotionSkipCount_" plus the player id; an empty id removes
            // "..._" and a null id the key ending in "_null".
            editor.remove(KEY_SKIP_COUNT+"_"+playerId);
        } else {
            editor.putLong(KEY_SKIP_COUNT+"_"+playerId, value);
        }
        editor.commit();
    }

    public static long getSkipCount(Context context, String playerId) {
    	long retLong = 0;
        if(null != context) {
            createPreference(context);
            // Returns 0 for a null context or when no count is stored.
            retLong = preferences.getLong(KEY_SKIP_COUNT+"_"+playerId, 0);
        }
    	
        return retLong;
    }

}
