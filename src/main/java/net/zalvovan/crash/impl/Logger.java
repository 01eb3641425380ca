package net.zalvovan.crash.impl;

import android.util.Log;

/**
 * Log output of the crash reporter.
 */
class Logger {
    private static final String TAG = "CrashReporter";

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }
}
