/*
 * Receives the async results of BatteryInfo: status as a Constants value, and level as a fraction
 * or -1.
 */
package com.zalvovan.util.battery;

public interface Callback {
    void onGetBatteryStatus(int status);
    void onGetBatteryLevel(float level);
}
