/*
 * Thin Unity-facing wrappers that log and forward to VirtualAdvertising: they return its base
 * location constant, dismiss it, and set whether it is enabled. None of them take a handler or
 * report a result back to Unity.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.VirtualAdvertising;

public class NMGVirtualADUnity {
	
	private static final String TAG = NMGVirtualADUnity.class.getSimpleName();
	
	public static final String VERSION = "1.1.0.4000";
	
	/** Return &#x40;link com.zalvovan.uiview.VirtualAdvertising#VAD_BASE */
	public static int nmg_virtualAD_getBaseLocation() {
		return VirtualAdvertising.VAD_BASE;
	}
	
	/** VAD dismiss */
	public static void nmg_virtualAD_dismiss() {
		Log.i(TAG, "nmg_virtualAD_dismiss");
		
		VirtualAdvertising.dismiss();
	}
	
	/** VAD Use Enabled */
	public static void nmg_virtualAD_setEnabled(boolean enabled) {
		Log.i(TAG, "nmg_virtualAD_setEnabled (enabled: "+ enabled +")");

		VirtualAdvertising.setEnabled(enabled);
	}
	
}
