/*
 * Static Unity-facing wrappers around CustomShop that return its location constant, pass a
 * nickname through, and request a badge count. For the badge request, a nonzero handler number
 * gets the Result and count delivered back together as one NMGMessage, while zero sends the
 * request with no callback.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.uiview.CustomShop;

public class NMGCustomShopUnity {
	
	private static final String TAG = NMGCustomShopUnity.class.getSimpleName();
	
	public static final String VERSION = "1.0.0.4000";
	
	/**
	 * Return &#64;link com.zalvovan.uiview.CustomShop#CUSTOM_SHOP
	 */
	public static int nmg_customShop_getLocation() {
		return CustomShop.CUSTOM_SHOP;
	}

	/**
	 * Set NickName
	 *
	 * @param nickname Nickname
	 */
	public static void nmg_customshop_setNickName(String nickname) {
		Log.i(TAG, "nmg_customshop_setNickName  (nickname: "+ nickname + ")");
		
		CustomShop.setNickname(nickname);
	}

	/**
	 * Request BadgeCount
	 * @param handlerNum void xxx(NMGMessage msg);
	 */
	public static void nmg_customShop_requestBadgeCount(final int handlerNum) {
		Log.i(TAG, "nmg_customShop_requestBadgeCount");
		
		// Handler 0 is the no-reply case, and any other value identifies the Unity receiver for
		// the response.
		if (handlerNum == 0) {
			CustomShop.requestBadgeCount(null);
		} else {
			CustomShop.requestBadgeCount(new CustomShop.BadgeCountCallback() {
				@Override
				public void onResponse(Result result, int count) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					// The count travels beside the Result in the same message, so the receiver
					// reads both from one callback.
					message.put("count", count);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
}
