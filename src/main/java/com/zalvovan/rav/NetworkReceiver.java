package com.zalvovan.rav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the connectivity changes that NativeUtils registers it for and lets NativeUtils tell
 * Unity when the network type has changed.
 */
public class NetworkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NativeUtils.getInstance().updateNetworkState();
	}
}
