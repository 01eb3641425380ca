package net.zalvovan.crash.impl;

import android.os.Build;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One report as it is sent: its kind, its text and when it was made.
 */
public class CrashReport {
    public enum ReportType {
        PLATFORM_LOG, EXCEPTION, ANR, NATIVE_CRASH
    }

    private final ReportType type;
    private final String body;
    private final long timestamp = CrashUtils.FileUtils.getTimestamp(false);

    CrashReport(ReportType type, String body) {
        this.type = type;
        this.body = body;
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        json.put("body", body);
        json.put("timestamp", timestamp);
        json.put("sdkVersion", CrashReporter.getVersion());
        json.put("os", "Android " + Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        return json;
    }
}
