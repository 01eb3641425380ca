package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.UIView;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest extends WebKitTestSupport {
    private static final String PAGE = "https://www.example.com/event";

    @Before
    public void setUp() throws Exception {
        forget(CommonWebView.getInstance(), "commonWebViewDialog", "savedListener", "callbackKit");
    }

    private CommonWebViewDialog showPage(CommonWebViewConfiguration configuration) {
        CommonWebView.show(PAGE, configuration, listener);
        awaitEvent("opened");
        return shown(CommonWebViewDialog.class);
    }

    @Test
    public void aPageShowsWithItsConfigurationAndStaysAwayForTheDayOnNotToday() {
        SdkTestSupport.signIn(activity);
        CommonWebViewDialog dialog = showPage(new CommonWebViewConfiguration.Builder().setUseTitleBar(false)
                .setUseControllerBar(true).setUseProgressBar(true).setUseNotShowToday(true).build());
        WebView webView = webView(dialog, "nm_common_webview_webview");
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, view(dialog, "nm_common_webview_titlebar").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "nm_common_webview_controller").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "nm_common_webview_not_show_today").getVisibility());

        // The progress bar shows while the page loads; the floating back button is off with the controller bar.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, view(dialog, "nm_common_webview_progressbar").getVisibility());
        client.onPageFinished(webView, PAGE);
        assertEquals(View.GONE, view(dialog, "nm_common_webview_progressbar").getVisibility());
        assertEquals(View.GONE, view(dialog, "nm_common_webview_floating_back").getVisibility());

        click(dialog, "nm_common_webview_textview");
        assertFalse(dialog.isShowing());
        CommonWebView.show(PAGE, listener);
        assertEquals(Arrays.asList("opened", "closed", "closed"), events);
    }

    @Test
    public void thePagesLinksRunThroughTheRouter() throws Exception {
        SdkTestSupport.signIn(activity);
        WebView webView = webView(showPage(new CommonWebViewConfiguration.Builder().build()), "nm_common_webview_webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = webView.getUrl();

        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://nmwebview/show?url=nmRAVEN%3A%2F%2Fcoupon%2Fshow"));
        assertEquals("nmRAVEN://coupon/show", startedDeepLink());
        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://nmwebview/purchase?productCode=GEM10"));
        assertTrue(startedDeepLink().matches("nmiapRAVEN://purchase\\?storeType=googleplay&gameCode=RAVEN&productCode=GEM10&playerId=\\w+&trackingId=\\w{32}&pMode=WV&callbackUri=app.event.manager%2Fpurchase"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://notice/show?location=101"));
        assertEquals("nmRAVEN://notice/show?location=101&close=commonwebview&callback=commonwebview", startedDeepLink());
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));
        assertEquals("market://details?id=com.example.game", startedDeepLink());
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=example;package=com.example.game;end"));
        assertEquals("com.example.game", startedIntent().getPackage());

        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://nmwebview/reward?callback=rewarded"));
        assertEquals("javascript:rewarded()", shadowOf(webView).getLastLoadedUrl());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "it's"));
        // A device's web view stays on its page after a javascript: load; the host's takes that URL.
        shadowOf(webView).pushEntryToHistory(page);
        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://nmwebview/paste?callback=pasted"));
        assertEquals("javascript:pasted('it\\'s')", shadowOf(webView).getLastLoadedUrl());
        // A page on another host that the player went on to gets no clipboard.
        shadowOf(webView).pushEntryToHistory("https://elsewhere.example/page");
        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://nmwebview/paste?callback=stolen"));
        assertEquals("javascript:pasted('it\\'s')", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Arrays.asList("opened", "rewarded"), events);

        SdkTestSupport.server().games.put("OTHER", new JSONObject().put("gameName", "Other Game")
                .put("packageName", "com.example.other").put("marketUrl", "market://details?id=com.example.other"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://nmwebview/run?gamecode=OTHER"));
        await(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(Utils.getViewId(activity, "dialog_message_text"));
            return message != null && message.getText().toString().contains("Other Game");
        });

        // app.event.manager links go to the game, and the view closes.
        assertTrue(client.shouldOverrideUrlLoading(webView, "nmRAVEN://app.event.manager/purchase?resultCode=0"));
        assertEquals("nmRAVEN://app.event.manager/purchase?resultCode=0", startedDeepLink());
        assertEquals(Arrays.asList("opened", "rewarded", "closed"), events);
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/next"));
    }

    @Test
    public void aRewardLinkWithoutAnActionRewardsOnce() {
        SdkTestSupport.signIn(activity);
        WebView webView = webView(showPage(new CommonWebViewConfiguration.Builder().build()), "nm_common_webview_webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // As the web view does: a link that is not overridden starts loading.
        if (!client.shouldOverrideUrlLoading(webView, "http://receiverewardok"))
            client.onPageStarted(webView, "http://receiverewardok", null);
        assertEquals(Arrays.asList("opened", "rewarded"), events);
    }

    @Test
    public void anAppLinkWithNeitherTheAppNorAStoreIsLeft() {
        SdkTestSupport.signIn(activity);
        WebView webView = webView(showPage(new CommonWebViewConfiguration.Builder().build()), "nm_common_webview_webview");
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=example;package=com.example.game;end"));
    }

    @Test
    public void closingThePageDestroysItsWebView() {
        SdkTestSupport.signIn(activity);
        CommonWebViewDialog dialog = showPage(new CommonWebViewConfiguration.Builder().build());
        WebView webView = webView(dialog, "nm_common_webview_webview");
        click(dialog, "nm_common_webview_close");
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void deepLinksShowAndCloseTheViewOrShowTheErrorCode() {
        SdkTestSupport.createSession(activity);
        deepLink("nmRAVEN://commonwebview/show?url=" + Uri.encode(PAGE) + "&close=notice&callback=notice");
        assertEquals("nmRAVEN://notice/close", startedDeepLink());
        click(shown(CommonWebViewDialog.class), "nm_common_webview_close");
        assertEquals("nmRAVEN://notice/callback", startedDeepLink());

        deepLink("nmRAVEN://commonwebview/show");
        assertTrue(alertMessage().endsWith("[-5011002]"));
        deepLink("nmRAVEN://commonwebview/open");
        assertTrue(alertMessage().endsWith("[-5010102]"));
        UIView.show(CommonWebView.COMMON_WEBVIEW, listener);
        assertEquals(Arrays.asList("failed"), events);
    }
}
