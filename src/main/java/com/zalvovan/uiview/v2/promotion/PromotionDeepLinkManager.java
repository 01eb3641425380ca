/*
 * Builds and launches deep-link URIs for purchases. getPurchaseUri assembles a URI with the scheme
 * "nmiap" plus the game code and the authority "purchase". Its query carries fixed parameters from
 * ConfigurationImpl and SessionImpl, then every NetworkExtensionCache entry, then an optional
 * worldId. startDeepLink fires an ACTION_VIEW intent for any URI from the application context held
 * by ActivityManager, and only prints a trace when no activity handles it.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

/*
딥링크 처리 담당
1. 구매용 딥링크 URI를 생성한다
2. 딥링크를 실행한다
 */
public class PromotionDeepLinkManager {
	private static final String TAG = PromotionDeepLinkManager.class.getName();

	static public Uri getPurchaseUri(String trackingId, String productCode){
          Uri.Builder uriBuilder = new Uri.Builder();
          uriBuilder.scheme(getIAPScheme());
          uriBuilder.authority("purchase");
          uriBuilder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
          uriBuilder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
          uriBuilder.appendQueryParameter("productCode", productCode);
          uriBuilder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
          uriBuilder.appendQueryParameter("trackingId", trackingId);
          uriBuilder.appendQueryParameter("pMode", "WV");
          uriBuilder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

          // add a NetworkExtensionCache info
          Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
          // Cache entries are appended after the fixed parameters, so a cache key that matches a
          // fixed name, such as playerId, adds a second value rather than replacing the first.
          if(keySet != null){
            for(String key : keySet){
              String value = NetworkExtensionCache.getInstance().get(key);
              uriBuilder.appendQueryParameter(key, value);
            }
          }

          String worldId = SessionImpl.getInstance().getWorld();
          // worldId is left out entirely when the session world is null or empty.
          if(!TextUtils.isEmpty(worldId)){
            uriBuilder.appendQueryParameter("worldId", worldId);
          }
          
          Uri uri = uriBuilder.build();
          Log.i(TAG, uri.toString());
          
          return uri;
      }
	
      public static void startDeepLink(Uri uri){
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // NEW_TASK is needed because the intent is started from an application context, not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            Context context = ActivityManager.getInstance().getApplicationContext();

            try {
                context.startActivity(intent);
            }catch(ActivityNotFoundException e){
                e.printStackTrace();
            }
        }


        /**
         * Produces "nm" plus the game code. The purchase URI uses getIAPScheme instead.
         */
        public static String getScheme(){
            return "nm"+ConfigurationImpl.getInstance().getGameCode();
        }

        public static String getIAPScheme(){
            return "nmiap"+ConfigurationImpl.getInstance().getGameCode();
        }
}
