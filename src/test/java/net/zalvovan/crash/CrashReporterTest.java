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

import com.zalvovan.Push;
import com.zalvovan.SdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import gameserver.CrashRoutes;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
        SdkTestSupport.signIn(activity);
        CrashRoutes.reports.clear();
    }

    @After
    public void tearDown() {
        CrashReporter.reporter.disable();
    }

    private static List<JSONObject> received(final int count) {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CrashRoutes.reports.size() >= count;
            }
        });
        return CrashRoutes.reports;
    }

    private static AlertDialog asked() {
        SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sdkFailureAndExceptionReachTheServerAfterConsent() throws Exception {
        assertEquals("1.0.0", CrashReporter.getVersion());
        Push.sendPushNotification("", null, null);
        assertTrue(received(1).get(0).getString("body").contains("sendPushNotification failed : ZalvovanS -109100 message is null"));

        com.zalvovan.uiview.tos.CrashReporter.INSTANCE.reportException(new IllegalStateException("boom"));
        AlertDialog dialog = asked();
        assertEquals(1, CrashRoutes.reports.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JSONObject report = received(2).get(1);
        assertEquals("EXCEPTION", report.getString("type"));
        assertTrue(report.getString("body").contains("IllegalStateException: boom"));
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.crash_popup_complete_message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void blockedMainThreadGivesAnrReportWithMainThreadFirstAfterASecondEnable() throws Exception {
        CrashReporter.initialize(activity, null, null);
        // The watchdog's limit is 5 s and its check may fall up to two periods after the block
        // begins (later on a loaded machine): the main thread stays blocked until the report waits.
        List<?> pending = ReflectionHelpers.getField(CrashReporter.reporter, "pending");
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            synchronized (pending) {
                if (!pending.isEmpty())
                    break;
            }
            assertTrue("no ANR report", System.currentTimeMillis() < end);
        }
        asked().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JSONObject report = received(1).get(0);
        assertEquals("ANR", report.getString("type"));
        assertTrue(report.getString("body").startsWith("Application Not Responding\n\nThread 1:\nThread Name : " + getMainLooper().getThread().getName() + " / "));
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

    @Test
    public void doNotSendDropsTheReportAndRememberedStopsAsking() {
        CrashReporter.reportException(new IllegalStateException("boom"));
        AlertDialog dialog = asked();
        ((CheckBox) dialog.findViewById(R.id.nm_crash_alert_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        CrashReporter.reportException(new IllegalStateException("again"));
        shadowOf(getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(CrashRoutes.reports.isEmpty());
    }

    @Test
    public void privacyPageOpensAndShowsItsErrorPage() {
        CrashReporter.reportException(new IllegalStateException("boom"));
        asked().findViewById(R.id.nm_crash_alert_privacy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) privacy.findViewById(R.id.nm_crash_webview_webview);
        assertEquals(SdkTestSupport.server().getUrl() + "/crash/privacy", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.nm_crash_webview_error_layout).getVisibility());
        privacy.findViewById(R.id.nm_crash_webview_close).performClick();
        assertFalse(privacy.isShowing());
    }
}
