package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utility {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Application meta-data value, or null when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void setActivityBackgroundColor(Activity activity, int color) {
        activity.getWindow().getDecorView().setBackgroundColor(color);
    }
}
