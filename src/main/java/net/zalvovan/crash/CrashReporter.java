package net.zalvovan.crash;

import android.content.Context;
import android.util.Log;

import net.zalvovan.crash.impl.CrashConfig;
import net.zalvovan.crash.impl.CrashReport;
import net.zalvovan.crash.impl.CrashReporter2;

/**
 * Crash reporting facade: SDK failures, exceptions, ANRs and native crashes go to the report URL
 * once the user agrees.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static final String VERSION = "1.0.0";

    static CrashReporter2 reporter;

    public static String getVersion() {
        return VERSION;
    }

    /** Starts crash reporting; later calls switch the running reporter's parts on again. */
    public static synchronized void initialize(Context context, String reportUrl, String privacyUrl) {
        if (reporter != null) {
            reporter.enable();
            return;
        }

        try {
            reporter = new CrashReporter2(context, new CrashConfig(reportUrl, privacyUrl));
        } catch (Exception e) {
            Log.w(TAG, "CrashReporter initialize failed : " + e.getMessage());
        }
    }

    /** A failed SDK call, as Push reports its failed results. */
    public static void reportPlatformLog(String apiName, String domain, int detailCode, String message) {
        report(apiName + " failed : " + domain + " " + detailCode + " " + message, CrashReport.ReportType.PLATFORM_LOG);
    }

    public static void reportException(Exception exception) {
        report(Log.getStackTraceString(exception), CrashReport.ReportType.EXCEPTION);
    }

    private static void report(String body, CrashReport.ReportType type) {
        if (reporter == null) {
            Log.w(TAG, "CrashReporter is not initialized; report dropped : " + body);
            return;
        }

        reporter.report(body, type);
    }
}
