/*
 * For any broadcast it receives, requests a full battery report from the shared BatteryInfo, which
 * stays silent unless checking has been started.
 */
package com.zalvovan.util.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BatteryInfo.getInstance().getAllInfoAsync(context.getApplicationContext());
    }
}
