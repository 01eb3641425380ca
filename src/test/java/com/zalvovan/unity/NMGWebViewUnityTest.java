package com.zalvovan.unity;

import static com.zalvovan.SdkTestSupport.await;
import static com.zalvovan.unity.NMGWebViewUnity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.selfcertification.SelfCertificationDialog;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NMGWebViewUnityTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        activity = Robolectric.buildActivity(NMGUnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        Notice.getInstance().setIsCalledNotice(false);
        NMGSessionUnity.nmg_session_createSession("Game", 1);
        NMGSessionUnity.nmg_session_signIn(2);
        await(() -> events(2).size() == 1);
    }

    /** What the game object heard for the handler: "state code" of each web-view event, else the result code. */
    private static List<String> events(int handlerNum) throws Exception {
        List<String> events = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                JSONObject json = new JSONObject(m[2]);
                if (json.getInt("handlerNum") == handlerNum)
                    events.add(json.has("webViewState") ? json.getInt("webViewState") + " " + json.getInt("resultCode") : json.getJSONObject("result").optString("code"));
            }
        }
        return events;
    }

    private <T extends Dialog> T shown(final Class<T> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachContentsOpenInTheirKitAndTheGameHearsTheirStates() throws Exception {
        nmg_webView_show("Notice", "{\"type\":\"ingame\"}", null, 10);
        NoticeDialog notice = shown(NoticeDialog.class);
        notice.findViewById(Utils.getViewId(activity, "nm_notice_close")).performClick();
        assertEquals(Arrays.asList("0 0", "1 1"), events(10));

        nmg_webView_show("SelfCertification", null, null, 11);
        SelfCertificationDialog certification = shown(SelfCertificationDialog.class);
        WebView page = certification.findViewById(Utils.getViewId(activity, "nm_zalvovan_pc_view_webview"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/selfcert/catchMobileSelfAuthError");
        assertFalse(certification.isShowing());
        assertEquals(Arrays.asList("0 0", "2 2"), events(11));

        // Contents that no kit of this build shows fail; an unknown name is only logged.
        nmg_webView_show("Forum", "{\"type\":\"intro\"}", null, 12);
        nmg_webView_show("Album", null, null, 13);
        await(() -> events(12).size() == 1);
        assertEquals(Arrays.asList("2 196611"), events(12));
        assertEquals(Arrays.asList(), events(13));
    }

    @Test
    public void closeClosesTheOpenView() throws Exception {
        nmg_webView_show("Notice", "{\"type\":\"ingame\"}", null, 10);
        NoticeDialog notice = shown(NoticeDialog.class);
        nmg_webView_close();
        assertFalse(notice.isShowing());
        assertEquals(Arrays.asList("0 0", "1 1"), events(10));
    }
}
