package net.zalvovan.crash.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.zalvovan.crash.CrashAgreementDialog;
import net.zalvovan.crash.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reporting engine: starts native crash support and the ANR watch, keeps reports until the
 * user agrees to send them (or has agreed for good) and uploads them to the report URL.
 */
public class CrashReporter2 {
    private static final String PREFERENCES = "nm_crash";
    private static final String KEY_AGREEMENT = "agreement";

    private final Context context;
    private final CrashConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private final List<CrashReport> pending = new ArrayList<>();
    private boolean asking;
    final AnrComponent anrComponent;

    public CrashReporter2(Context context, CrashConfig config) throws Exception {
        this.context = context;
        this.config = config;

        CrashReportNDKSupport ndkSupport = new CrashReportNDKSupport(context, config);
        ndkSupport.setReporter(this);
        ndkSupport.initialize();

        anrComponent = new AnrComponent(context, config, this);
        anrComponent.enable();
    }

    public void report(String body, CrashReport.ReportType type) {
        synchronized (pending) {
            pending.add(new CrashReport(type, body));
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    void reportNativeCrash(String crashDumpPath, int nativeCode, String nativeLog) {
        report("Native crash " + nativeCode + " : " + nativeLog + "\nDump : " + crashDumpPath, CrashReport.ReportType.NATIVE_CRASH);
    }

    /** Stops the ANR watch. */
    public void disable() {
        anrComponent.disable();
    }

    // Main thread: a remembered answer sends or drops the reports, otherwise the user is asked once.
    private void flush() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.contains(KEY_AGREEMENT)) {
            onAgreement(preferences.getBoolean(KEY_AGREEMENT, false), false);
        } else if (!asking && context instanceof Activity && !((Activity) context).isFinishing()) {
            asking = true;
            CrashAgreementDialog.show((Activity) context, this, config.getPrivacyUrl());
        }
    }

    /** The user's answer: the waiting reports are sent or dropped; remember keeps it for later ones. */
    public void onAgreement(boolean send, boolean remember) {
        asking = false;
        if (remember) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREEMENT, send).apply();
        }

        final List<CrashReport> reports;
        synchronized (pending) {
            reports = new ArrayList<>(pending);
            pending.clear();
        }

        if (!send || reports.isEmpty()) {
            Logger.debug(reports.size() + " crash report(s) dropped");
            return;
        }

        uploader.execute(new Runnable() {
            @Override
            public void run() {
                upload(reports);
            }
        });
    }

    private void upload(List<CrashReport> reports) {
        try {
            for (CrashReport report : reports) {
                HttpURLConnection connection = (HttpURLConnection) new URL(config.getReportUrl()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(report.toJSONObject().toString().getBytes("UTF-8"));
                }

                int code = connection.getResponseCode();
                connection.disconnect();
                if (code != HttpURLConnection.HTTP_OK) {
                    Logger.warn("Crash report upload failed : HTTP " + code);
                    return;
                }
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.crash_popup_complete_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Logger.warn("Crash report upload failed : " + e.getMessage());
        }
    }
}
