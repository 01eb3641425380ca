package com.zalvovan.uiview.selfcertification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.contents.SelfCertification;
import com.zalvovan.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelfCertificationDialogTest {
    private Activity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
        SdkTestSupport.signIn(activity);
    }

    private SelfCertificationDialog show() {
        // As the game opens it: the web-view contents SelfCertification.
        com.zalvovan.uiview.WebView.contents(new SelfCertification()).listener((state, result) -> events.add(state.name().toLowerCase())).show();
        return (SelfCertificationDialog) ShadowDialog.getLatestDialog();
    }

    private boolean load(SelfCertificationDialog dialog, String path) {
        WebView webView = dialog.findViewById(Utils.getViewId(activity, "nm_zalvovan_pc_view_webview"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, SessionImpl.getInstance().getUrl("selfCertificationUrl") + path);
    }

    @Test
    public void theSuccessPageClosesTheDialog() {
        SelfCertificationDialog dialog = show();
        assertTrue(load(dialog, "/catchMobileSelfAuthComplete"));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "closed"), events);
    }

    @Test
    public void theFailurePageAndTheCloseButtonFail() {
        SelfCertificationDialog dialog = show();
        assertFalse(load(dialog, "/s3/next"));
        assertTrue(load(dialog, "/catchmobileselfautherror"));
        assertFalse(dialog.isShowing());

        dialog = show();
        dialog.findViewById(Utils.getViewId(activity, "nm_zalvovan_pc_view_close")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("opened", "failed", "opened", "failed"), events);
    }
}
