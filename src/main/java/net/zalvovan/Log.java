package net.zalvovan;

/**
 * The facades' log, printed through com.zalvovan.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        com.zalvovan.Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        com.zalvovan.Log.v(tag, msg);
    }
}
