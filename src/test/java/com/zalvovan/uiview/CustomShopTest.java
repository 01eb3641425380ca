package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.customshop.CustomShopBadgeManager;
import com.zalvovan.uiview.customshop.CustomShopDialog;
import com.zalvovan.unity.NMGCustomShopUnity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.WebKitRoutes;

@RunWith(RobolectricTestRunner.class)
public class CustomShopTest extends WebKitTestSupport {

    @Before
    public void setUp() throws Exception {
        forget(CustomShop.getInstance(), "customShopDialog", "uiViewListener", "nickname");
        CustomShopBadgeManager.getInstance().reset();
    }

    private WebView openShop() {
        UIView.show(NMGCustomShopUnity.nmg_customShop_getLocation(), listener);
        awaitEvent("opened");
        return (WebView) view(shown(CustomShopDialog.class), "nm_customshop_webview");
    }

    /** The badge's result code and count. */
    private String badge() {
        final AtomicReference<String> answer = new AtomicReference<String>();
        CustomShop.requestBadgeCount((result, count) -> answer.set(result.getCode() + ":" + count));
        return await(answer);
    }

    @Test
    public void theShopOpensWithItsSkuListAndItsClicksStartTheBillingPurchase() {
        Session session = SdkTestSupport.signIn(activity);
        // On sign-in the shop asks the billing for its SKU list, which the billing stores under storedKey.
        Uri skuList = Uri.parse(startedDeepLink());
        assertEquals("nmiapRAVEN://skulist", skuList.getScheme() + "://" + skuList.getHost());
        assertEquals(session.getPlayerID(), skuList.getQueryParameter("playerId"));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(skuList.getQueryParameter("storedKey"), "[{\"productCode\":\"GEM10\",\"dispAmount\":\"$0.99\"}]").commit();

        NMGCustomShopUnity.nmg_customshop_setNickName("Hero");
        WebView webView = openShop();
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(SessionImpl.getInstance().getUrl("customShopUrl") + "/RAVEN", page.toString().split("\\?")[0]);
        assertEquals(session.getPlayerID(), page.getQueryParameter("playerId"));
        assertEquals("Hero", page.getQueryParameter("nickName"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, page.toString());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("sessionStorage.setItem('SkuList','[{\"productCode\":\"GEM10\",\"dispAmount\":\"$0.99\"}]')"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "customshop://click?personId=P1&productCode=GEM10&patternCode=A&campaignId=7"));
        Uri purchase = Uri.parse(startedDeepLink());
        assertEquals("nmiapRAVEN://purchase", purchase.getScheme() + "://" + purchase.getHost());
        assertEquals("GEM10", purchase.getQueryParameter("productCode"));
        assertEquals("customshop/purchase", purchase.getQueryParameter("callbackUri"));
        assertEquals("7", purchase.getQueryParameter("campaignId"));

        // The billing answers: the purchase rewards, and the page hears its result.
        deepLink("nmRAVEN://customshop/purchase?resultCode=0");
        assertEquals("javascript:purchaseResult('0')", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Arrays.asList("opened", "rewarded"), events);
    }

    @Test
    public void anImageThatFailsLeavesTheShopShowing() {
        SdkTestSupport.signIn(activity);
        WebView webView = openShop();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        final Uri image = Uri.parse(SdkTestSupport.server().getUrl() + "/favicon.ico");
        client.onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return image; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "Not found"; }
        });
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void eachLimitCodeShowsItsMessageAndACancelShowsNone() {
        SdkTestSupport.signIn(activity);
        openShop();
        String[] reasons = {"could not be received", "No more of this item", "amount limit", "maintenance", "at this time", "as many times"};
        int[] codes = {97, 98, 99, 100, 102, 103};
        for (int i = 0; i < codes.length; i++) {
            deepLink("nmRAVEN://customshop/purchase?resultCode=" + codes[i]);
            assertTrue(alertMessage(), alertMessage().startsWith("Failed to purchase(" + codes[i] + ")\n") && alertMessage().contains(reasons[i]));
        }
        deepLink("nmRAVEN://customshop/purchase?resultCode=1");
        assertEquals("Failed to purchase(1)", alertMessage());
        Dialog last = ShadowAlertDialog.getLatestAlertDialog();
        deepLink("nmRAVEN://customshop/purchase?resultCode=-1005");
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("opened"), events);
    }

    @Test
    public void theBadgeCountsTheProductsThePlayerHasNotSeen() {
        assertEquals("196609:0", badge());
        SdkTestSupport.signIn(activity);
        WebKitRoutes.addShopProduct("RAVEN", "GEM10");
        WebKitRoutes.addShopProduct("RAVEN", "GEM50");
        assertEquals("0:2", badge());
        NMGCustomShopUnity.nmg_customShop_requestBadgeCount(9);
        await(() -> unityMessages(9, "count").equals(Arrays.asList("2")));

        WebView webView = openShop();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "customshop://impress/shop?personId=P1&products=%5B%5D");
        assertEquals("0:0", badge());
        // The server keeps them read: asked again (as after a new session), it answers 0 too.
        await(() -> {
            CustomShopBadgeManager.getInstance().reset();
            return badge().equals("0:0");
        });
        WebKitRoutes.addShopProduct("RAVEN", "GEM99");
        assertEquals("0:0", badge());
        deepLink("nmRAVEN://customshop/badge?count=5");
        assertEquals("0:5", badge());
    }
}
