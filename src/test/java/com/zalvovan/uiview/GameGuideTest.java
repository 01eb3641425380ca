package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.gameguide.GameGuideDataManager;
import com.zalvovan.uiview.gameguide.GameGuideDialog;
import com.zalvovan.unity.NMGGameGuideUnity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import gameserver.GuideRoutes;

@RunWith(RobolectricTestRunner.class)
public class GameGuideTest extends KitTestSupport {
    @Before
    public void setUp() throws Exception {
        forget(GameGuideDataManager.class, "preferences");
        GuideRoutes.clear();
        GameGuide.setViewConfiguration(null);
    }

    /** Opens the guide and lets its page finish loading, as the web view tells it. */
    private WebView openGuide(String contentID) {
        GameGuide.show(contentID, listener);
        awaitEvent("opened");
        WebView webView = webView(shown(GameGuideDialog.class), "nm_game_guide_webview");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void theGuideOpensAtItsContentWithTheContentsItsLinksAndPurchases() throws Exception {
        GuideRoutes.put(SdkTestSupport.GAME_CODE, "101", "Dragons fly.");
        Session session = SdkTestSupport.signIn(activity);
        // The game opens it through the Unity bridge, which answers on handler 7.
        NMGGameGuideUnity.nmg_gameGuide_show("101", 7);
        WebView webView = webView(shown(GameGuideDialog.class), "nm_game_guide_webview");
        assertEquals(0, SdkTestSupport.unityMessage(7).getInt("uiviewState"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(SessionImpl.getInstance().getUrl("gameGuideUrl") + "/RAVEN#cont/101", shadowOf(webView).getLastLoadedUrl());
        await(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        assertEquals("window.localStorage.setItem(\"101\", \"Dragons fly.\");", shadowOf(webView).getLastEvaluatedJavascript());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "gameguide://click/deeplink?url=" + Uri.encode("nmRAVEN://notice/show?location=101")));
        assertEquals("nmRAVEN://notice/show?location=101", startedDeepLink());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "commonwebshop://click?productCode=gem_100"));
        Uri purchase = Uri.parse(startedDeepLink());
        assertEquals("nmiapRAVEN://purchase", purchase.getScheme() + "://" + purchase.getHost());
        assertEquals("gem_100", purchase.getQueryParameter("productCode"));
        assertEquals(session.getPlayerID(), purchase.getQueryParameter("playerId"));

        click(ShadowDialog.getLatestDialog(), "nm_game_guide_close");
        await(() -> SdkTestSupport.unityMessage(7).getInt("uiviewState") == 1);
    }

    @Test
    public void aGuideOrShopLinkWithoutAHostIsSwallowed() {
        SdkTestSupport.signIn(activity);
        WebView webView = openGuide(null);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gameguide:click"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "commonwebshop:click"));
    }

    @Test
    public void thePageGetsOnlyTheContentsChangedSinceItsVersion() {
        GuideRoutes.put(SdkTestSupport.GAME_CODE, "101", "Dragons fly.");
        SdkTestSupport.signIn(activity);
        WebView webView = openGuide(null);
        await(() -> shadowOf(webView).getLastEvaluatedJavascriptCallback() != null);
        // The page has run the script: the guide keeps the version it has.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        ShadowDialog.getLatestDialog().dismiss();

        GuideRoutes.delete(SdkTestSupport.GAME_CODE, "101");
        WebView next = openGuide(null);
        await(() -> shadowOf(next).getLastEvaluatedJavascript() != null);
        assertEquals("window.localStorage.removeItem(\"101\");", shadowOf(next).getLastEvaluatedJavascript());
    }

    @Test
    public void notTodayKeepsTheGuideClosedForTheDay() {
        GameGuide.setViewConfiguration(new GameGuideViewConfiguration.Builder().setUseNotShowToday(true).build());
        SdkTestSupport.signIn(activity);
        GameGuide.show(null, listener);
        GameGuideDialog dialog = shown(GameGuideDialog.class);
        click(dialog, "nm_game_guide_checkbox");
        assertFalse(dialog.isShowing());

        events.clear();
        GameGuide.show(null, listener);
        assertEquals(Arrays.asList("closed"), events);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }
}
