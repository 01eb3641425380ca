package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.unity.NMGCouponUnity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CouponTest extends WebKitTestSupport {

    @Before
    public void setUp() throws Exception {
        forget(Coupon.getInstance(), "configuration", "couponDialog", "savedListener", "callbackKit");
    }

    @Test
    public void couponPageOpensWithTheGamesViewConfigurationAndStaysAwayForTheDayOnNotToday() throws Exception {
        Session session = SdkTestSupport.signIn(activity);
        // The game sets its configuration through the Unity bridge; the server's stroke colour stays.
        JSONObject configuration = new JSONObject(NMGCouponUnity.nmg_coupon_getDefaultValue())
                .put("strokeColor", "#FF0000").put("useControllerBar", true).put("useNotShowToday", true);
        NMGCouponUnity.nmg_coupon_setViewConfiguration(configuration.toString());
        UIView.show(NMGCouponUnity.nmg_coupon_get_location(), listener);
        awaitEvent("opened");

        CouponDialog dialog = shown(CouponDialog.class);
        String couponUrl = SessionImpl.getInstance().getUrl("couponUrl");
        assertEquals(couponUrl, shadowOf(webView(dialog, "nm_common_webview_webview")).getLastLoadedUrl());
        assertEquals(Color.parseColor("#0099FF"), ((ColorDrawable) view(dialog, "nm_common_webview_title_stroke_view").getBackground()).getColor());
        assertEquals(View.VISIBLE, view(dialog, "nm_common_webview_controller").getVisibility());
        assertTrue(CookieManager.getInstance().getCookie("http://gamehub.example").contains("userId=" + session.getPlayerID()));
        assertTrue(CookieManager.getInstance().getCookie(couponUrl).contains("NMGameToken=" + session.getGameToken()));

        click(dialog, "nm_common_webview_checkbox");
        assertFalse(dialog.isShowing());
        UIView.show(Coupon.COUPON, listener);
        assertEquals(Arrays.asList("opened", "closed", "closed"), events);
    }

    @Test
    public void deepLinksAndPageLinksCloseTheCouponAndCallBackTheirKit() {
        SdkTestSupport.signIn(activity);
        deepLink("nmRAVEN://coupon/show?location=" + Coupon.COUPON + "&close=notice&callback=notice");
        assertEquals("nmRAVEN://notice/close", startedDeepLink());
        CouponDialog dialog = shown(CouponDialog.class);
        WebView webView = webView(dialog, "nm_common_webview_webview");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nmRAVEN://customersupport/show?location=301"));
        assertEquals("nmRAVEN://customersupport/show?location=301&close=coupon&callback=notice", startedDeepLink());
        deepLink("nmRAVEN://coupon/close");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unexpectedDeepLinksShowTheErrorWithItsCodeAndAGuestCannotOpenIt() {
        SdkTestSupport.createSession(activity);
        deepLink("nmRAVEN://coupon/show?location=" + Coupon.COUPON);
        assertTrue(alertMessage(), alertMessage().endsWith("[-6310001]"));
        deepLink("nmRAVEN://coupon/show?location=1");
        assertTrue(alertMessage().endsWith("[-6311101]"));
        deepLink("nmRAVEN://coupon/use");
        assertTrue(alertMessage().endsWith("[-6310102]"));
        UIView.show(Coupon.COUPON, listener);
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void aCouponOpenedOverAnotherStaysInTheKitsReachWhenTheOtherCloses() {
        SdkTestSupport.signIn(activity);
        UIView.show(Coupon.COUPON, listener);
        final CouponDialog first = shown(CouponDialog.class);
        UIView.show(Coupon.COUPON, listener);
        await(() -> ShadowDialog.getLatestDialog() != first);
        CouponDialog second = shown(CouponDialog.class);
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Coupon.getInstance().close();
        assertFalse(second.isShowing());
    }

    @Test
    public void anUnexpectedDeepLinkFromAnotherThreadShowsItsError() throws Exception {
        SdkTestSupport.createSession(activity);
        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread thread = new Thread(() -> UIView.onDeepLink(Uri.parse("nmRAVEN://coupon/use")));
        thread.setUncaughtExceptionHandler((t, e) -> thrown.set(e));
        thread.start();
        thread.join();
        assertNull(thrown.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alertMessage().endsWith("[-6310102]"));
    }
}
