/*
 * Bridges Unity scripts to the shared battery singleton. Each method takes the application context
 * from UnityPlayer.currentActivity and forwards the call to com.zalvovan.util.battery.BatteryInfo.
 * setCallback installs a Callback that turns each result into a UnitySendMessage to the named game
 * object, with the value sent as text. Because the core is one shared instance, every wrapper
 * drives the same check flag, and the last setCallback call replaces any earlier callback.
 */
package com.zalvovan.util.battery.plugin.unity;

import android.content.Context;

import com.zalvovan.util.battery.Callback;
import com.unity3d.player.UnityPlayer;

public class BatteryInfo {
    /**
     * Name of the Unity game object that receives the messages; it is read each time a message is
     * sent.
     */
    private String objectName;

    public void initialize() {
    }

    public void setCallback(String objectName) {
        this.objectName = objectName;
        com.zalvovan.util.battery.BatteryInfo.getInstance().setCallback(
                new Callback() {
            @Override
            public void onGetBatteryStatus(int status) {
                // The status goes out as decimal text; for example, 2 (charging) is sent as "2".
                UnityPlayer.UnitySendMessage(BatteryInfo.this.objectName,
                        "OnGetBatteryStatusAsText", "" + status);
            }

            @Override
            public void onGetBatteryLevel(float level) {
                // Float concatenation gives text such as "0.57", or "-1.0" when the level is
                // unavailable.
                UnityPlayer.UnitySendMessage(BatteryInfo.this.objectName,
                        "OnGetBatteryLevelAsText", "" + level);
            }
        });
    }

    public boolean isChecking() {
        return com.zalvovan.util.battery.BatteryInfo.getInstance().isChecking();
    }

    /**
     * Must be called before the async methods below send any message.
     */
    public void startCheck() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.battery.BatteryInfo.getInstance().startCheck(context);
    }

    public void stopCheck() {
        com.zalvovan.util.battery.BatteryInfo.getInstance().stopCheck();
    }

    public void getBatteryStatusAsync() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.battery.BatteryInfo.getInstance().getBatteryStatusAsync(context);
    }

    public int getBatteryStatus() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return com.zalvovan.util.battery.BatteryInfo.getInstance().getBatteryStatus(context);
    }

    public void getBatteryLevelAsync() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.battery.BatteryInfo.getInstance().getBatteryLevelAsync(context);
    }

    public float getBatteryLevel() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return com.zalvovan.util.battery.BatteryInfo.getInstance().getBatteryLevel(context);
    }

    public void getAllInfoAsync() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.battery.BatteryInfo.getInstance().getAllInfoAsync(context);
    }
}
