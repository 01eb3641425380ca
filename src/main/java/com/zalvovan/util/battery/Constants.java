/*
 * Battery status codes that BatteryInfo reports in place of the platform's BatteryManager values.
 */
package com.zalvovan.util.battery;

public class Constants {
    public static final int BATTERY_STATUS_UNKNOWN = 0;
    public static final int BATTERY_STATUS_UNPLUGGED = 1;
    public static final int BATTERY_STATUS_CHARGING = 2;
    public static final int BATTERY_STATUS_FULL = 3;
}
