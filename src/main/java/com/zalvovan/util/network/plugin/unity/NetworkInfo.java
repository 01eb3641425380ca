/*
 * Exposes the shared com.zalvovan.util.network.NetworkInfo singleton to Unity scripts, taking the
 * context from UnityPlayer.currentActivity on each call. Async results come back as text through
 * UnityPlayer.UnitySendMessage to the object named in setCallback, while the plain getters return
 * values directly. State lives in the singleton, so several instances of this class share one
 * check flag and one callback.
 */
package com.zalvovan.util.network.plugin.unity;

import android.content.Context;

import com.zalvovan.util.network.Callback;
import com.unity3d.player.UnityPlayer;

public class NetworkInfo {
    private String objectName;

    public NetworkInfo() {

    }

    public void initialize() {

    }

    /**
     * Results reach Unity only after this has run; a later call from any instance replaces the
     * singleton's callback.
     */
    public void setCallback(final String objectName) {
        this.objectName = objectName;

        com.zalvovan.util.network.NetworkInfo.getInstance().setCallback(new Callback() {
            @Override
            public void onGetNetworkType(int type) {
                // Reads objectName when the message is sent, and sends the number as decimal text,
                // for example 2 as "2" and 0.75 as "0.75".
                UnityPlayer.UnitySendMessage(NetworkInfo.this.objectName, "OnGetNetworkTypeAsText", "" + type);
            }

            @Override
            public void onGetNetworkConnection(int connection) {
                UnityPlayer.UnitySendMessage(NetworkInfo.this.objectName, "OnGetNetworkConnectionAsText", "" + connection);
            }

            @Override
            public void onGetNetworkSignalStrength(double strength) {
                UnityPlayer.UnitySendMessage(NetworkInfo.this.objectName, "OnGetNetworkSignalStrengthAsText", "" + strength);
            }
        });
    }

    public boolean isChecking() {
        return com.zalvovan.util.network.NetworkInfo.getInstance().isChecking();
    }

    public void startCheck() {
        com.zalvovan.util.network.NetworkInfo.getInstance().startCheck();
    }

    public void stopCheck() {
        com.zalvovan.util.network.NetworkInfo.getInstance().stopCheck();
    }

    public void getNetworkTypeAsync() {
        // The application context is used rather than the activity itself; currentActivity must be
        // set, or this line throws.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.network.NetworkInfo.getInstance().getNetworkTypeAsync(context);
    }

    public int getNetworkType() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return com.zalvovan.util.network.NetworkInfo.getInstance().getNetworkType(context);
    }

    public void getNetworkConnectionAsync() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.network.NetworkInfo.getInstance().getNetworkConnectionAsync(context);
    }

    public int getNetworkConnection() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return com.zalvovan.util.network.NetworkInfo.getInstance().getNetworkConnection(context);
    }

    public void getNetworkSignalStrengthAsync() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.network.NetworkInfo.getInstance().getNetworkSignalStrengthAsync(context);
    }

    public double getNetworkSignalStrength() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return com.zalvovan.util.network.NetworkInfo.getInstance().getNetworkSignalStrength(context);
    }

    public void getAllInfoAsync() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        com.zalvovan.util.network.NetworkInfo.getInstance().getAllInfoAsync(context);
    }
}
