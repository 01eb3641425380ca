package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.unity.NMGCustomerSupportUnity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomerSupportTest extends WebKitTestSupport {

    @Before
    public void setUp() throws Exception {
        forget(CustomerSupport.getInstance(), "configuration", "customerSupportDialog", "savedListener", "callbackKit");
        // The manifest's INTERNET, which the system grants on install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    private CustomerSupportDialog show(int page) {
        UIView.show(page, listener);
        return shown(CustomerSupportDialog.class);
    }

    private Uri pageUrl(CustomerSupportDialog dialog) {
        return Uri.parse(shadowOf(webView(dialog, "nm_customersupport_webview")).getLastLoadedUrl());
    }

    @Test
    public void eachPageOpensWithThePlayersParametersAndChannelIDs() throws Exception {
        Session session = SdkTestSupport.signIn(activity);
        // The player's Naver channel: its plug-in's ID and the sign-in's channel key.
        ChannelDataManager.setConnectedChannelID(activity, "Naver", "N-7");
        SdkTestSupport.server().players.get(session.getPlayerID()).channels.put("naverKey", "N-7");
        SdkTestSupport.signIn(session);

        int[] pages = {NMGCustomerSupportUnity.nmg_cs_get_home(), NMGCustomerSupportUnity.nmg_cs_get_faq(), NMGCustomerSupportUnity.nmg_cs_get_inquiry(),
                NMGCustomerSupportUnity.nmg_cs_get_guide(), NMGCustomerSupportUnity.nmg_cs_get_inquiryHistory()};
        String[] names = {"home", "faq", "consult", "guide", "myList"};
        Uri url = null;
        for (int i = 0; i < pages.length; i++) {
            CustomerSupportDialog dialog = show(pages[i]);
            url = pageUrl(dialog);
            assertEquals(names[i], url.getQueryParameter("urlparam"));
            click(dialog, "nm_customersupport_close");
        }
        assertTrue(url.toString().startsWith(SdkTestSupport.server().getUrl() + "/consult?urlparam=myList&gameCode=RAVEN&consultType=SDTY0003&consultUserPinId=" + session.getPlayerID()));
        for (String key : new String[] {"pinId", "nickName", "userId"})
            assertEquals(session.getPlayerID(), url.getQueryParameter(key));
        assertEquals("zalvovan", url.getQueryParameter("partnerCode"));
        assertEquals("DVTY0001", url.getQueryParameter("osType"));
        assertEquals("googleplay", url.getQueryParameter("store"));
        assertEquals("{\"Naver\":\"N-7\"}", url.getQueryParameter("channelUserId"));
        assertEquals("N-7", url.getQueryParameter("naverKey"));
        assertEquals(10, events.size());
    }

    @Test
    public void notTodayKeepsThePageAwayForTheDay() throws Exception {
        SdkTestSupport.signIn(activity);
        NMGCustomerSupportUnity.nmg_cs_setViewConfiguration(new JSONObject(NMGCustomerSupportUnity.nmg_cs_getDefaultValue())
                .put("useNotShowToday", true).toString());
        CustomerSupportDialog dialog = show(CustomerSupport.FAQ);
        assertEquals(View.VISIBLE, view(dialog, "nm_customersupport_not_show_today").getVisibility());
        click(dialog, "nm_customersupport_checkbox");
        UIView.show(CustomerSupport.FAQ, listener);
        assertEquals(Arrays.asList("opened", "closed", "closed"), events);
        show(CustomerSupport.GUIDE);
    }

    @Test
    public void aPickedImageIsUploadedThroughTheJsBridgeAndACancelledPickAnswersTheCancelCode() throws Exception {
        SdkTestSupport.signIn(activity);
        WebView webView = webView(show(CustomerSupport.INQUIRY), "nm_customersupport_webview");
        FileUploader uploader = (FileUploader) shadowOf(webView).getJavascriptInterface("ZalvovanS");
        String page = webView.getUrl();

        uploader.uploadImage(SdkTestSupport.server().getUrl() + "/upload", "attached");
        SdkTestSupport.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File image = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] {1, 2, 3, 4, 5});
        out.close();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:attached"));
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:attached(\"0\",") && answer.contains("\\\"fileName\\\":\\\"shot.png\\\"") && answer.contains("\\\"size\\\":5"));

        // A device's web view stays on its page after a javascript: load; the host's takes that URL.
        shadowOf(webView).pushEntryToHistory(page);
        uploader.uploadImage(SdkTestSupport.server().getUrl() + "/upload", "attached");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:attached(\"131073\",\"USER_CANCELED\")", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void deepLinksOpenAPageOrShowTheErrorWithItsCode() {
        SdkTestSupport.createSession(activity);
        deepLink("nmRAVEN://customersupport/show?location=" + CustomerSupport.FAQ);
        assertTrue(alertMessage(), alertMessage().endsWith("[-5510001]"));
        deepLink("nmRAVEN://customersupport/show?location=1");
        assertTrue(alertMessage().endsWith("[-5511101]"));
        deepLink("nmRAVEN://customersupport/faq");
        assertTrue(alertMessage().endsWith("[-5510102]"));

        SdkTestSupport.signIn(Session.getInstance());
        deepLink("nmRAVEN://customersupport/show?location=" + CustomerSupport.GUIDE + "&close=coupon");
        assertEquals("nmRAVEN://coupon/close", startedDeepLink());
        CustomerSupportDialog dialog = shown(CustomerSupportDialog.class);
        assertEquals("guide", pageUrl(dialog).getQueryParameter("urlparam"));
        deepLink("nmRAVEN://customersupport/close");
        assertFalse(dialog.isShowing());
    }
}
