package com.zalvovan.unity;

import static com.zalvovan.SdkTestSupport.await;
import static com.zalvovan.unity.NMGWebViewUnity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.uiview.KitTestSupport;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.gameguide.GameGuideDialog;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.selfcertification.SelfCertificationDialog;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gameserver.PromotionRoutes;

@RunWith(RobolectricTestRunner.class)
public class NMGWebViewUnityTest extends KitTestSupport {
    private static final String PAGE = "https://www.example.com/event";

    @Before
    public void setUp() throws Exception {
        Notice.getInstance().setIsCalledNotice(false);
        PromotionRoutes.clear();
        Field configs = WebView.class.getDeclaredField("configs");
        configs.setAccessible(true);
        ((Map<?, ?>) configs.get(null)).clear();
        // The kits' saved data (not today, skip counts) outlives a test through their cached preferences.
        for (String name : new String[] {"gameguide.GameGuideDataManager", "v2.promotion.PromotionDataManager"})
            forget(Class.forName("com.zalvovan.uiview." + name), "preferences");
        NMGSessionUnity.nmg_session_createSession("Game", 1);
        await(() -> events(1).size() == 1);
        PromotionRoutes.post(SdkTestSupport.GAME_CODE, Promotion.EVENT, "1", 1, "N", 0, null);
        NMGSessionUnity.nmg_session_signIn(2);
        await(() -> events(2).size() == 1);
    }

    /** What the game object heard for the handler: "state resultCode" of each web-view event. */
    private static List<String> events(int handlerNum) throws Exception {
        List<String> events = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (!m[1].equals(NMGUnityPlayer.MESSAGE_METHOD))
                    continue;
                JSONObject json = new JSONObject(m[2]);
                if (json.getInt("handlerNum") == handlerNum)
                    events.add(json.optInt("webViewState", -1) + " " + json.optInt("resultCode", -1));
            }
        }
        return events;
    }

    @Test
    public void eachContentsOpenInTheirKitAndTheGameHearsTheirStates() throws Exception {
        Object[][] contents = {
                {"Notice", "{\"type\":\"ingame\"}", NoticeDialog.class},
                {"CustomerSupport", "{\"type\":\"faq\"}", CustomerSupportDialog.class},
                {"GameGuide", "{}", GameGuideDialog.class},
                {"CommonWebView", "{\"param\":\"" + PAGE + "\"}", CommonWebViewDialog.class},
                {"Coupon", null, CouponDialog.class},
                {"Promotion", "{\"type\":\"location\",\"param\":\"" + NMGPromotionUnity.nmg_promotion_get_event() + "\"}", PromotionDialog.class},
                {"SelfCertification", null, SelfCertificationDialog.class},
                {"Forum", "{\"type\":\"guild\",\"param\":\"g1\"}", CommonWebViewDialog.class},
        };
        int handlerNum = 10;
        for (Object[] c : contents) {
            nmg_webView_show((String) c[0], (String) c[1], null, ++handlerNum);
            Dialog dialog = shown((Class<? extends Dialog>) c[2]);
            nmg_webView_close();
            assertFalse(dialog.isShowing());
            assertEquals(c[0].toString(), Arrays.asList("0 0", "1 1"), events(handlerNum));
        }

        // The kit fails (the main promotion waits for more sign-ins); contents that no kit shows
        // (the forum's intro, channel connection) fail at once; an unknown name is only logged.
        nmg_webView_show("Promotion", "{\"type\":\"main\"}", null, 20);
        nmg_webView_show("Forum", "{\"type\":\"intro\"}", null, 21);
        nmg_webView_show("ChannelConnect", "{\"type\":\"guest\"}", null, 22);
        nmg_webView_show("Album", null, null, 23);
        await(() -> events(20).size() == 1 && events(22).size() == 1);
        assertEquals(Arrays.asList("2 2", "2 196611", "2 196611", ""), Arrays.asList(events(20).get(0), events(21).get(0), events(22).get(0), String.join("", events(23))));
    }

    @Test
    public void setConfigAndCloseActOnTheOpenView() throws Exception {
        nmg_webView_setConfig("CommonWebView", "{\"useTitleBar\":false}");
        nmg_webView_show("CommonWebView", "{\"param\":\"" + PAGE + "\"}", "{\"useControllerBar\":true}", 10);
        CommonWebViewDialog dialog = shown(CommonWebViewDialog.class);
        assertEquals(View.GONE, dialog.findViewById(Utils.getViewId(activity, "nm_common_webview_titlebar")).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(Utils.getViewId(activity, "nm_common_webview_controller")).getVisibility());
        nmg_webView_close();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("0 0", "1 1"), events(10));
    }
}
