package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;

import net.zalvovan.UiView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import gameserver.PromotionRoutes;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest extends KitTestSupport {
    private static final String GAME = SdkTestSupport.GAME_CODE;

    private Session session;

    @Before
    public void setUp() throws Exception {
        forget(PromotionDataManager.class, "preferences");
        PromotionRoutes.clear();
        // The session gives the kits their locations (Promotion.MAIN, ...).
        session = SdkTestSupport.createSession(activity);
    }

    @Test
    public void anEventPromotionShowsItsImageAndAttributesItsClick() throws Exception {
        int seq = PromotionRoutes.post(GAME, Promotion.EVENT, "0", 0, "Y", 7, "OTHERGAME");
        SdkTestSupport.signIn(session);
        // Signing in has fetched the image popup's page and images.
        await(() -> PromotionDataManager.getFileData(activity, seq + ".html") != null);

        UIView.show(Promotion.EVENT, listener);
        awaitEvent("opened");
        PromotionDialog dialog = shown(PromotionDialog.class);
        final LinearLayout images = (LinearLayout) view(dialog, "nm_promotion_v2_imageview_layout");
        await(() -> images.getChildCount() == 1 && ((ImageView) images.getChildAt(0)).getDrawable() != null);

        images.getChildAt(0).performClick();
        assertEquals("market://details?id=OTHERGAME&referrer=adKey%3D7", startedDeepLink());
        await(() -> PromotionRoutes.clicks.size() == 1);
        JSONObject click = PromotionRoutes.clicks.get(0);
        assertEquals("OTHERGAME 7 " + session.getPlayerID(), click.get("targetGameCode") + " " + click.get("adKey") + " " + click.get("userId"));
        // The game may send the shown popup's close log itself.
        Promotion.getInstance().sendClosePromotionViewLog(seq);
        await(() -> {
            List<JSONObject> logs = SdkTestSupport.server().logs;
            for (int i = 0; i < logs.size(); i++) {
                JSONObject data = logs.get(i).optJSONObject("data");
                if (logs.get(i).optInt("logDetailId") == 0xf && data != null && data.optInt("PopupKey") == seq && data.optInt("Location") == Promotion.EVENT)
                    return true;
            }
            return false;
        });

        click(dialog, "nm_promotion_v2_view_close");
        assertEquals(Arrays.asList("opened", "closed"), events);
    }

    @Test
    public void theMainPromotionWaitsForTheSkipCountAndStaysAwayForTheDay() throws Exception {
        PromotionRoutes.post(GAME, Promotion.MAIN, "1", 1, "Y", 0, null);
        SdkTestSupport.signIn(session);
        UIView.show(Promotion.MAIN, listener);
        assertEquals(Arrays.asList("failed"), events);

        // The server's skipCount is 3: the fourth sign-in shows it.
        for (int i = 0; i < 3; i++)
            SdkTestSupport.signIn(session);
        events.clear();
        UIView.show(Promotion.MAIN, listener);
        awaitEvent("opened");
        click(shown(PromotionDialog.class), "nm_promotion_v2_checkbox");
        assertEquals(Arrays.asList("opened", "closed"), events);

        events.clear();
        UIView.show(Promotion.MAIN, listener);
        awaitEvent("failed");
    }

    @Test
    public void aPromotionShownAgainWhileOpenFailsEachTime() throws Exception {
        PromotionRoutes.post(GAME, Promotion.ETC, "1", 1, "N", 0, null);
        SdkTestSupport.signIn(session);
        UIView.show(Promotion.ETC, listener);
        awaitEvent("opened");
        UIView.show(Promotion.ETC, listener);
        UIView.show(Promotion.ETC, listener);
        assertEquals(Arrays.asList("opened", "failed", "failed"), events);
    }

    @Test
    public void aSelfLinkOpensItsPageInThePromotion() throws Exception {
        PromotionRoutes.post(GAME, Promotion.ETC, "1", 1, "N", 0, null);
        SdkTestSupport.signIn(session);
        UIView.show(Promotion.ETC, listener);
        awaitEvent("opened");
        WebView webView = webView(shown(PromotionDialog.class), "nm_promotion_v2_webview_framelayout");
        String page = SdkTestSupport.server().getUrl() + "/event?from=https";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://[selfLink]" + page.replaceFirst(":", "")));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPromotionClosedFromCodeTellsItsListener() throws Exception {
        PromotionRoutes.post(GAME, Promotion.ETC, "1", 1, "N", 0, null);
        SdkTestSupport.signIn(session);
        UiView.showPromotionView(UiView.LOC_PROMOTION_ETC, listener);
        awaitEvent("opened");
        assertNotNull(shown(PromotionDialog.class));
        Promotion.getInstance().close();
        assertEquals(Arrays.asList("opened", "closed"), events);

        // It can show again, once the dialog has gone.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        UIView.show(Promotion.ETC, listener);
        awaitEvent("opened");
    }
}
