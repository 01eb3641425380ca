package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.zalvovan.Result;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.NoticeRoutes;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends WebKitTestSupport {

    @Before
    public void setUp() throws Exception {
        NoticeRoutes.clear();
        // Notice outlives a test: forget its call, dialog and callbacks.
        Notice.getInstance().setIsCalledNotice(false);
        forget(Notice.getInstance(), "noticeDialog", "savedListener", "callbackKit");
    }

    @Test
    public void ingameNoticeOpensTheListWithCookiesAndClosesOnItsButton() {
        Session session = SdkTestSupport.signIn(activity);
        UIView.show(Notice.INGAME, listener);
        awaitEvent("opened");

        NoticeDialog dialog = shown(NoticeDialog.class);
        String url = SessionImpl.getInstance().getUrl("noticeUrl") + "/" + SdkTestSupport.GAME_CODE + "/list";
        WebView webView = dialog.findViewById(Utils.getViewId(activity, "nm_notice_webview"));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("NMGameToken=" + session.getGameToken()));

        click(dialog, "nm_notice_close");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "closed"), events);
    }

    @Test
    public void introNoticeSkipsTheFirstSignInsThenShowsUntilNotToday() {
        NoticeRoutes.post(SdkTestSupport.GAME_CODE, "Maintenance");
        Session session = SdkTestSupport.signIn(activity);
        UIView.show(Notice.INTRO, listener);
        assertEquals(Arrays.asList("closed"), events);

        // The server's skipCount is 3: the fourth sign-in shows it.
        for (int i = 0; i < 3; i++)
            SdkTestSupport.signIn(session);
        events.clear();
        UIView.show(Notice.INTRO, listener);
        awaitEvent("opened");
        NoticeDialog dialog = shown(NoticeDialog.class);
        ((CheckBox) dialog.findViewById(Utils.getViewId(activity, "nm_notice_not_show_today"))).setChecked(true);
        click(dialog, "nm_notice_close");

        events.clear();
        UIView.show(Notice.INTRO, listener);
        assertEquals(Arrays.asList("closed"), events);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void introNoticeWithNoNoticesClosesAtOnce() {
        Session session = SdkTestSupport.signIn(activity);
        NoticeDataManager.setSkipCount(activity, session.getPlayerID(), 4);
        UIView.show(Notice.INTRO, listener);
        awaitEvent("closed");
        assertEquals(Arrays.asList("closed"), events);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPlayerCopiedByOtpSeesTheIntroNoticeAtOnce() {
        NoticeRoutes.post(SdkTestSupport.GAME_CODE, "Event");
        Session session = SdkTestSupport.signIn(activity);
        final AtomicReference<String> otp = new AtomicReference<String>();
        session.issueOTP(new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result result, String code, List<Session.OTPAuthenticationHistory> list) {
                otp.set(code);
            }
        });
        await(otp);
        session.resetSession();
        SdkTestSupport.signIn(session);
        final AtomicReference<Result> copied = new AtomicReference<Result>();
        session.copyPlayerIDWithOTP(otp.get(), new Session.CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(Result result, Session.RestrictOTPInput restrict) {
                copied.set(result);
            }
        });
        assertTrue(await(copied).isSuccess());

        UIView.show(Notice.INTRO, listener);
        awaitEvent("opened");
    }

    @Test
    public void aCallBeforeTheSessionIsInitializedWaitsForIt() {
        Session.createSession(activity);
        UIView.show(Notice.INGAME, listener);
        assertTrue(events.isEmpty());
        assertEquals(SessionStatus.INITIALIZING, SessionImpl.getInstance().getStatus());

        // It runs once the session is initialized; no one has signed in yet.
        awaitEvent("failed");
        assertEquals(SessionStatus.INITIALIZED, SessionImpl.getInstance().getStatus());

        UIView.show(Notice.INGAME, listener);
        UIView.show(5000, listener);
        assertEquals(Arrays.asList("failed", "failed", "failed"), events);
    }

    @Test
    public void deepLinksShowCloseAndCallBackTheNotice() {
        SdkTestSupport.signIn(activity);
        // Another kit opens the notice, to be closed now and called back when the notice closes.
        deepLink("nm" + SdkTestSupport.GAME_CODE + "://notice/show?location=" + Notice.INGAME + "&close=commonwebview&callback=commonwebview");
        assertEquals("nmRAVEN://commonwebview/close", startedDeepLink());
        click(shown(NoticeDialog.class), "nm_notice_close");
        assertEquals("nmRAVEN://commonwebview/callback", startedDeepLink());

        // The game's notice: another kit's /close dismisses it, its /callback tells the game.
        UIView.show(Notice.INGAME, listener);
        awaitEvent("opened");
        Dialog dialog = shown(NoticeDialog.class);
        deepLink("nmRAVEN://notice/close");
        assertFalse(dialog.isShowing());
        deepLink("nmRAVEN://notice/callback");
        assertEquals(Arrays.asList("opened", "closed"), events);
    }

    @Test
    public void pageLinksToAnotherKitCloseTheNoticeAndCallItBack() {
        SdkTestSupport.signIn(activity);
        UIView.show(Notice.INGAME, listener);
        WebView webView = shown(NoticeDialog.class).findViewById(Utils.getViewId(activity, "nm_notice_webview"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nmRAVEN://coupon/show?location=200"));
        assertEquals("nmRAVEN://coupon/show?location=200&close=notice&callback=notice", startedDeepLink());
    }

    @Test
    public void unexpectedDeepLinksShowTheErrorWithItsCode() {
        SdkTestSupport.createSession(activity);
        deepLink("nmRAVEN://notice/show?location=" + Notice.INGAME);
        assertTrue(alertMessage(), alertMessage().endsWith("[-5310001]"));
        deepLink("nmRAVEN://notice/show?location=none");
        assertTrue(alertMessage().endsWith("[-5311101]"));
        deepLink("nmRAVEN://notice/open");
        assertTrue(alertMessage().endsWith("[-5310102]"));
        // Another game's scheme reaches no kit.
        Dialog last = ShadowAlertDialog.getLatestAlertDialog();
        UIView.onDeepLink(Uri.parse("nmOTHER://notice/open"));
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
