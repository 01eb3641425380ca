package com.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

/**
 * The utility class.
 */
public class Util {
    private static final String TAG = Util.class.getName();

    /**
     * Get the time zone of device.
     * @return the device's time zone.
     */
    public static String getTimeZone() {
        // Passing null tells the log that this API takes no parameters.
        Log.APICalled("String Util.getTimeZone()", null);
        String timeZone = Utils.getTimeZoneOnLog();
        String logStr = "timeZone : " + timeZone;
        Log.d(TAG, logStr);
        Log.APIReturn("String Util.getTimeZone()", logStr);

        return timeZone;
    }

    /**
     * Returns the Android ID of the device as the device key.
     * @return the android device key, or null if there is no application context.
     */
    public static String getNMDeviceKey() {
        Log.APICalled("String Util.getNMDeviceKey()", null);

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            Log.e(TAG, "context is null");
            Log.w(TAG,  "Maybe Session.createSession(Activity activity) not called");

            Log.APIReturn("String Util.getNMDeviceKey()", null);
            return null;
        }

        String device_uid = Utils.getAndroidID(context);
        String logStr = "NMDeviceKey : " + device_uid;
        Log.d(TAG, logStr);
        Log.APIReturn("String Util.getNMDeviceKey()", logStr);

        return device_uid;
    }
}
