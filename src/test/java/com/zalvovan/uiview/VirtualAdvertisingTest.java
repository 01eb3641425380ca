package com.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.zalvovan.ForumUIView;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.unity.NMGVirtualADUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Virtual advertising through its bridge, from the launcher; the game shows its slots' locations. */
@RunWith(RobolectricTestRunner.class)
public class VirtualAdvertisingTest extends WebKitTestSupport {
    @Test
    public void anAdShowsInItsSlotWhileEnabledAndIsDismissed() {
        activity = SdkTestSupport.launch();
        SdkTestSupport.signIn(activity);
        int base = NMGVirtualADUnity.nmg_virtualAD_getBaseLocation();
        assertEquals(VirtualAdvertising.VAD_BASE, base);

        NMGVirtualADUnity.nmg_virtualAD_setEnabled(false);
        UIView.show(base + 2, listener);
        NMGVirtualADUnity.nmg_virtualAD_setEnabled(true);
        UIView.show(base + 2, listener);
        awaitEvent("opened");
        CommonWebViewDialog ad = shown(CommonWebViewDialog.class);
        assertEquals(SessionImpl.getInstance().getUrl("virtualAdUrl") + "/RAVEN/2", shadowOf(webView(ad, "nm_common_webview_webview")).getLastLoadedUrl());
        NMGVirtualADUnity.nmg_virtualAD_dismiss();
        assertFalse(ad.isShowing());

        UIView.show(base, listener);
        SdkTestSupport.await(() -> events.size() == 4);
        ad = shown(CommonWebViewDialog.class);
        NMGVirtualADUnity.nmg_virtualAD_setEnabled(false);
        assertFalse(ad.isShowing());
        NMGVirtualADUnity.nmg_virtualAD_setEnabled(true);
        assertEquals(Arrays.asList("failed", "opened", "closed", "opened", "closed"), events);
    }

    @Test
    public void theBaseLocationIsSetWhenTheGameStarts() throws Exception {
        forget(UIView.class, "kits");
        VirtualAdvertising.VAD_BASE = 0;
        SdkTestSupport.launch();
        assertEquals(1300, NMGVirtualADUnity.nmg_virtualAD_getBaseLocation());
    }

    @Test
    public void anAdBeforeTheSessionFails() {
        UIView.show(NMGVirtualADUnity.nmg_virtualAD_getBaseLocation() + 5, listener);
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void dismissClosesTheAdNotTheForumOverIt() {
        SdkTestSupport.signIn(activity);
        UIView.show(NMGVirtualADUnity.nmg_virtualAD_getBaseLocation() + 2, listener);
        CommonWebViewDialog ad = shown(CommonWebViewDialog.class);
        ForumUIView.showForumWebView(listener);
        SdkTestSupport.await(() -> events.size() == 2);
        CommonWebViewDialog forum = shown(CommonWebViewDialog.class);
        NMGVirtualADUnity.nmg_virtualAD_dismiss();
        assertEquals("false true", ad.isShowing() + " " + forum.isShowing());
    }
}
