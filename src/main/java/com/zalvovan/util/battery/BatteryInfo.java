/*
 * Reads battery state from the sticky ACTION_BATTERY_CHANGED broadcast and reports it either as a
 * return value or through a registered Callback. A single process-wide instance holds the callback
 * and a check flag. The async methods do nothing until startCheck sets that flag, and they skip
 * the callback when none is set. Platform status codes are mapped to the package's own Constants
 * values, and the level is given as a fraction of the scale.
 */
package com.zalvovan.util.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInfo {
    private Callback callback = null;
    private boolean check = false;

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and Java class
     * initialization makes that construction happen once, even with concurrent callers.
     */
    private static class Holder {
        private static final BatteryInfo instance = new BatteryInfo();
    }

    public static BatteryInfo getInstance() {
        return Holder.instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isChecking() {
        return this.check;
    }

    /**
     * The context is not used; only the flag changes, which enables the three async methods.
     */
    public void startCheck(Context context) {
        this.check = true;
    }

    public void stopCheck() {
        this.check = false;
    }

    public void getBatteryStatusAsync(Context context) {
        if (!this.check) {
            return;
        }

        int batteryStatus = getBatteryStatus(this.getBatteryIntent(context));
        if (this.callback != null) {
            this.callback.onGetBatteryStatus(batteryStatus);
        }
    }

    public int getBatteryStatus(Context context) {
        return getBatteryStatus(this.getBatteryIntent(context));
    }

    private int getBatteryStatus(Intent intent) {
        int status;

        // DISCHARGING and NOT_CHARGING both become UNPLUGGED. A missing extra reads as -1 and
        // falls to default, giving UNKNOWN.
        switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
        case BatteryManager.BATTERY_STATUS_CHARGING:
            status = Constants.BATTERY_STATUS_CHARGING;
            break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            status = Constants.BATTERY_STATUS_UNPLUGGED;
            break;
        case BatteryManager.BATTERY_STATUS_FULL:
            status = Constants.BATTERY_STATUS_FULL;
            break;
        case BatteryManager.BATTERY_STATUS_UNKNOWN:
        default:
            status = Constants.BATTERY_STATUS_UNKNOWN;
            break;
        }

        return status;
    }

    public void getBatteryLevelAsync(Context context) {
        if (!this.check) {
            return;
        }

        float batteryLevel = getBatteryLevel(this.getBatteryIntent(context));
        if (this.callback != null) {
            this.callback.onGetBatteryLevel(batteryLevel);
        }
    }

    public float getBatteryLevel(Context context) {
        return this.getBatteryLevel(this.getBatteryIntent(context));
    }

    private float getBatteryLevel(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Example: level 57 and scale 100 give 0.57. If either extra is absent, -1 is returned
        // instead of a fraction.
        if (level == -1 || scale == -1) {
            return -1;
        }

        return ((float)level * 1.0f) / (float)scale;
    }

    public void getAllInfoAsync(Context context) {
        if (!this.check) {
            return;
        }

        // One sticky intent feeds both values, so status and level come from the same snapshot.
        Intent intent = this.getBatteryIntent(context);
        int batteryStatus = this.getBatteryStatus(intent);
        float batteryLevel = this.getBatteryLevel(intent);

        if (this.callback != null) {
            this.callback.onGetBatteryStatus(batteryStatus);
            this.callback.onGetBatteryLevel(batteryLevel);
        }
    }

    private Intent getBatteryIntent(Context context) {
        // With a null receiver nothing is registered; the call only returns the last sticky
        // battery broadcast.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
