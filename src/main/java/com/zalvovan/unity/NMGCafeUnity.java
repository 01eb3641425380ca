/*
 * Static entry points called from Unity that expose the cafe location constant and open the cafe
 * view on the current activity's UI thread. When the handler number is nonzero, each view event
 * (open, close, failure, reward) is sent back to Unity as an NMGMessage addressed to that handler,
 * with the event coded in "uiviewState".
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.Cafe;

public class NMGCafeUnity {
	
	private static final String TAG = NMGCafeUnity.class.getSimpleName();
	
	public static final String VERSION = "1.0.0.4000";
	
	/**
	 * Get Cafe Position Value
	 */
	public static int nmg_cafe_getLocation() {
		return Cafe.CAFE;
	}
	
	/**
	 * Show Cafe
	 *
	 * @param cafeId 	cafe ID
	 * @param handlerNum handler.putNum를 사용하여 얻어진 핸들러 값
	 */
	public static void nmg_cafe_show(final String cafeId, final int handlerNum) {
		Log.i(TAG, "nmg_cafe_show (cafeId:"+ cafeId +")");
		
		// Handler 0 means the caller wants no replies, so the view is shown with a null listener
		// and no message is ever sent.
		if (handlerNum == 0) {
			// Run on UiThread
			NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Cafe.show runs inside the posted Runnable, so the call returns before the
					// view is actually opened.
					Cafe.show(cafeId, null);
				}
			});
		} else {
			// Run on UiThread
			NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
				public void run() {
					Cafe.show(cafeId, new UIView.UIViewListener() {
						@Override
						public void onOpened() {
							NMGMessage message = new NMGMessage(handlerNum);
							// State codes sent to the handler are 0 opened, 1 closed, 2 failed and
							// 3 rewarded.
							message.put("uiviewState", 0);
							
							NMGUnityPlayer.sendMessage(message);
						}
						
						@Override
						public void onClosed() {
							NMGMessage message = new NMGMessage(handlerNum);
							message.put("uiviewState", 1);
							
							NMGUnityPlayer.sendMessage(message);
						}
						
						@Override
						public void onFailed() {
							NMGMessage message = new NMGMessage(handlerNum);
							message.put("uiviewState", 2);
							
							NMGUnityPlayer.sendMessage(message);
						}

						@Override
						public void onRewarded() {
							NMGMessage message = new NMGMessage(handlerNum);
							message.put("uiviewState", 3);
							
							NMGUnityPlayer.sendMessage(message);
						}
					});
				}
			});
		}
	}
	
}
