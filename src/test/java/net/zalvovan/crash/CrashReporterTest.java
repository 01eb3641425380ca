package net.zalvovan.crash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CrashReporter.initialize(activity, "http://127.0.0.1:1/crash", "http://127.0.0.1:1/privacy");
    }

    @After
    public void tearDown() {
        CrashReporter.reporter.disable();
        CrashReporter.reporter = null;
    }

    @Test
    public void nativeCaptureIsOffWithoutItsLibrariesAndTheAppRunsOn() {
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReporter")) {
            reported |= item.msg.equals("Native NMCrash Library Install Failed!!");
        }
        assertTrue(reported);
        assertFalse(activity.isFinishing());
    }

    private AlertDialog askAfterReport() {
        CrashReporter.reportException(new IllegalStateException("boom"));
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void doNotSendDropsTheReportAndRememberedStopsAsking() {
        AlertDialog dialog = askAfterReport();
        ((CheckBox) dialog.findViewById(R.id.nm_crash_alert_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        CrashReporter.reportPlatformLog("signIn", "session", -1, "failed");
        shadowOf(getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPageOpensAndShowsItsErrorPage() {
        askAfterReport().findViewById(R.id.nm_crash_alert_privacy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) privacy.findViewById(R.id.nm_crash_webview_webview);
        assertEquals("http://127.0.0.1:1/privacy", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://127.0.0.1:1/privacy");
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.nm_crash_webview_error_layout).getVisibility());
        privacy.findViewById(R.id.nm_crash_webview_close).performClick();
        assertFalse(privacy.isShowing());
    }
}
