/*
 * Builds GET request URLs by string concatenation and runs each one through HttpAsyncTask, with
 * the caller's listener receiving the response. appClick reports an attribution click to the
 * app/click path under the given domain. requestPromotionViewInfo asks the given URL for popup
 * information for a player.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.net.Uri;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.util.HashMap;

public class PromotionNetwork {
    private static final String TAG = PromotionNetwork.class.getName();

    /**
     * Appended directly after the domain, so the domain should not end with "/" or the path will
     * contain a doubled slash.
     */
    private static String APP_CLICK = "/ver1/app/click";

    public static class AttributionData{
        public String gameCode;
        public int adKey;
        public String deviceKey;
        public String platformAdId;
        public String channelUserId;
    }
    
    public static void appClick(String domain, AttributionData attributionData, HttpAsyncTask.HttpAsyncTaskListener listener){

        // String values are URL encoded before being appended; channelUserId is sent as both channelUserId
        // and userId.
        StringBuffer sb = new StringBuffer();
        sb.append(domain);
        sb.append(APP_CLICK);
        sb.append("?targetGameCode=");
        sb.append(Uri.encode(attributionData.gameCode));
        sb.append("&adKey=");
        // The int adKey is appended as digits and needs no encoding.
        sb.append(attributionData.adKey);
        sb.append("&deviceKey=");
        sb.append(Uri.encode(attributionData.deviceKey));
        sb.append("&platformAdId=");
        sb.append(Uri.encode(attributionData.platformAdId));
        sb.append("&channelUserId=");
        sb.append(Uri.encode(attributionData.channelUserId));
        sb.append("&userId=");
        sb.append(Uri.encode(attributionData.channelUserId));
        
        // appClick passes only the listener to execute, while requestPromotionViewInfo also passes
        // a parameter map.
        HttpAsyncTask nmConnector = new HttpAsyncTask(sb.toString(), "GET");
    	nmConnector.execute(listener);
        Log.v(TAG, "appClick");
    }

    public static void requestPromotionViewInfo(Context context, String url, String playerId, HttpAsyncTask.HttpAsyncTaskListener listener){
        Log.d(TAG, "Request popupInfo");
        StringBuffer sb = new StringBuffer();
        
        sb.append(url);
        // The url must not already contain a query, because "?" is appended unconditionally.
        sb.append("?gameCode=");
        // Game code, app version and market are appended without encoding. Only playerId goes
        // through Uri.encode.
        sb.append(Configuration.getGameCode());
        sb.append("&version=");
        sb.append(Utils.getAppVersion(context));
        sb.append("&market=");
        sb.append(Configuration.getMarket());
        sb.append("&userId=");
        sb.append(Uri.encode(playerId));
        sb.append("&platform=NMP");
        
        HttpAsyncTask nmConnector = new HttpAsyncTask(sb.toString(), "GET");
        HashMap<String, String> param = new HashMap<String, String>();
        // The parameter map is always empty, so every request value travels in the query string
        // built above.
        nmConnector.execute(param, listener);
    }

}
