package net.zalvovan.crash.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.network.HttpAsyncTask;

import net.zalvovan.crash.CrashAgreementDialog;
import net.zalvovan.crash.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reporting engine: starts native crash support and the ANR watch, and uploads reports to the
 * report URL, crash reports once the user agrees to send them (or has agreed for good).
 */
public class CrashReporter2 {
    private static final String PREFERENCES = "nm_crash";
    private static final String KEY_AGREEMENT = "agreement";

    private final Context context;
    private final CrashConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CrashReport> pending = new ArrayList<>();
    private boolean asking;
    private final AnrComponent anrComponent;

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
        // SDK failures hold no user data and go at once; crashes and ANRs wait for the user's answer.
        if (type == CrashReport.ReportType.PLATFORM_LOG) {
            send(Collections.singletonList(new CrashReport(type, body)), false);
            return;
        }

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

    public void enable() {
        anrComponent.enable();
    }

    public void disable() {
        anrComponent.disable();
    }

    // Main thread: a remembered answer sends or drops the reports, otherwise the user is asked once,
    // on the game's current activity.
    private void flush() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Activity activity = ActivityManager.getInstance().getActivity();
        if (preferences.contains(KEY_AGREEMENT)) {
            onAgreement(preferences.getBoolean(KEY_AGREEMENT, false), false);
        } else if (!asking && activity != null && !activity.isFinishing()) {
            asking = true;
            CrashAgreementDialog.show(activity, this, config.getPrivacyUrl());
        }
    }

    /** The user's answer: the waiting reports are sent or dropped; remember keeps it for later ones. */
    public void onAgreement(boolean send, boolean remember) {
        asking = false;
        if (remember) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREEMENT, send).apply();
        }

        List<CrashReport> reports;
        synchronized (pending) {
            reports = new ArrayList<>(pending);
            pending.clear();
        }

        if (!send || reports.isEmpty()) {
            Logger.debug(reports.size() + " crash report(s) dropped");
        } else {
            send(reports, true);
        }
    }

    private void send(List<CrashReport> reports, final boolean notify) {
        try {
            JSONArray array = new JSONArray();
            for (CrashReport report : reports) {
                array.put(report.toJSONObject());
            }
            new HttpAsyncTask(config.getReportUrl(), "POST").execute(new JSONObject().put("reports", array), new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String data) {
                    if (!result.isSuccess()) {
                        Logger.warn("Crash report upload failed : " + result);
                    } else if (notify) {
                        Toast.makeText(context, R.string.crash_popup_complete_message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Logger.warn("Crash report upload failed : " + e.getMessage());
        }
    }
}
