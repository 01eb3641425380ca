package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.cafe.CafeDialog;
import com.zalvovan.unity.NMGCafeUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CafeTest extends WebKitTestSupport {

    @Test
    public void theCafeOpensWithItsCookiesGoesBackUploadsAnImageAndCloses() throws Exception {
        Session session = SdkTestSupport.signIn(activity);
        NMGCafeUnity.nmg_cafe_show("cafe-7", 7);
        CafeDialog dialog = shown(CafeDialog.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        String gateway = SessionImpl.getInstance().getUrl("cafeUrl") + "/gateway/login";
        WebView webView = (WebView) view(dialog, "nm_cafe_view_webview");
        assertEquals(gateway, shadowOf(webView).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(gateway);
        assertTrue(cookies, cookies.contains("cafeId=cafe-7") && cookies.contains("gameToken=" + session.getGameToken()));

        // Off the gateway, back shows and goes back.
        String article = SdkTestSupport.server().getUrl() + "/cafe/articles/1";
        shadowOf(webView).pushEntryToHistory(gateway);
        shadowOf(webView).pushEntryToHistory(article);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, article);
        assertEquals(View.VISIBLE, view(dialog, "nm_cafe_view_backpressed").getVisibility());
        click(dialog, "nm_cafe_view_backpressed");
        assertEquals(gateway, webView.getUrl());

        FileUploader uploader = (FileUploader) shadowOf(webView).getJavascriptInterface("ZalvovanS");
        uploader.uploadImage(SdkTestSupport.server().getUrl() + "/upload", "attached");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        File image = new File(activity.getCacheDir(), "photo.png");
        new FileOutputStream(image).close();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:attached(\"0\","));
        // A page on another host that the player went on to can't upload.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) { }
        shadowOf(webView).pushEntryToHistory("https://elsewhere.example/page");
        uploader.uploadImage("https://elsewhere.example/upload", "stolen");
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        click(dialog, "nm_cafe_view_close");
        assertFalse(dialog.isShowing());
        // The game hears opened (0) and closed (1), and the orientation is the game's (landscape) again.
        await(() -> unityMessages(7, "uiviewState").equals(Arrays.asList("0", "1")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aPageThatFailedShowsAgainOnceTheRetryLoadsIt() {
        SdkTestSupport.signIn(activity);
        NMGCafeUnity.nmg_cafe_show("cafe-7", 7);
        CafeDialog dialog = shown(CafeDialog.class);
        WebView webView = (WebView) view(dialog, "nm_cafe_view_webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String gateway = shadowOf(webView).getLastLoadedUrl();
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "offline", gateway);
        client.onPageFinished(webView, gateway);
        assertEquals(View.GONE, webView.getVisibility());
        // The player taps the error view to retry, and the page loads.
        click(dialog, "nm_cafe_view_error_layout");
        client.onPageFinished(webView, gateway);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
