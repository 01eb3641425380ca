package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.gamereview.ReviewDialog;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.unity.NMGReviewUnity;

import net.zalvovan.UiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import gameserver.ReviewRoutes;

@RunWith(RobolectricTestRunner.class)
public class GameReviewTest extends KitTestSupport {
    private static final String MARKET_URL = "market://details?id=com.zalvovan.rav";

    @Before
    public void setUp() throws Exception {
        forget(GameReviewDataManager.class, "preferences");
        ReviewRoutes.clear();
        // The device has a store app that opens the game's store page.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL)), store);
    }

    @Test
    public void aWrittenReviewIsRewardedOnce() {
        Session session = SdkTestSupport.signIn(activity);
        UiView.showGameReviewView(listener);
        AskReviewDialog ask = shown(AskReviewDialog.class);
        assertEquals("Enjoying the game?", text(ask, "dialog_title"));

        click(ask, "dialog_opinion");
        ReviewDialog review = shown(ReviewDialog.class);
        WebView webView = webView(review, "nm_review_view_webview");
        String url = SessionImpl.getInstance().getUrl("reviewUrl") + "/reply/RAVEN/99";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("userId=" + session.getPlayerID()));
        // The review page sends the review to its result page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url + "/result?review=Great"));

        RewardReviewDialog reward = shown(RewardReviewDialog.class);
        assertEquals("Your reward is in your mailbox.", text(reward, "dialog_message"));
        click(reward, "dialog_confirm");
        awaitEvent("closed");
        assertEquals(Arrays.asList("opened", "rewarded", "closed"), events);

        events.clear();
        UIView.show(GameReview.GAME_REVIEW, listener);
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void aPageLoadedAfterAFailedOneIsShown() {
        SdkTestSupport.signIn(activity);
        UiView.showGameReviewView(listener);
        click(shown(AskReviewDialog.class), "dialog_opinion");
        WebView webView = webView(shown(ReviewDialog.class), "nm_review_view_webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        client.onPageStarted(webView, url + "/next", null);
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "offline", url + "/next");
        client.onPageFinished(webView, url + "/next");
        assertEquals(View.GONE, webView.getVisibility());
        // Back to the first page, a load that passes no URL-override hook.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void theDeviceIsAskedEveryAccessCountCallsUntilItSaysNoMore() {
        ReviewRoutes.campaign(SdkTestSupport.GAME_CODE, true, 2);
        SdkTestSupport.signIn(activity);
        askAndAnswerLater("Later");
        // The second call is one that the access count skips; the third asks again.
        UIView.show(GameReview.GAME_REVIEW, listener);
        awaitEvent("failed");
        askAndAnswerLater("Don't ask again");
        // No more asking, not even of the server.
        UIView.show(GameReview.GAME_REVIEW, listener);
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void aCampaignWithoutAnAccessCountAsksTheDeviceOnce() {
        ReviewRoutes.campaign(SdkTestSupport.GAME_CODE, true, 0);
        SdkTestSupport.signIn(activity);
        askAndAnswerLater("Later");
        UIView.show(GameReview.GAME_REVIEW, listener);
        awaitEvent("failed");
    }

    private void askAndAnswerLater(String label) {
        events.clear();
        // The game's location from its Unity bridge
        UIView.show(NMGReviewUnity.nmg_review_getLocation(), listener);
        AskReviewDialog ask = shown(AskReviewDialog.class);
        assertEquals(label, text(ask, "dialog_later"));
        click(ask, "dialog_later");
        awaitEvent("closed");
        events.clear();
    }

    @Test
    public void aRewardRefusedAfterTheStoreShowsTheErrorDialog() {
        SdkTestSupport.signIn(activity);
        UIView.show(GameReview.GAME_REVIEW, listener);
        click(shown(AskReviewDialog.class), "dialog_market");
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MARKET_URL, store.getDataString());

        // The campaign closes while the player is in the store; coming back asks for the reward.
        ReviewRoutes.campaign(SdkTestSupport.GAME_CODE, false, 3);
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        click(shown(ErrorReviewDialog.class), "dialog_confirm");
        awaitEvent("closed");
        assertEquals(Arrays.asList("opened", "closed"), events);

        events.clear();
        UIView.show(GameReview.GAME_REVIEW, listener);
        awaitEvent("failed");
    }
}
