package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.auth.AuthDataManager;
import com.zalvovan.push.impl.PushDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.tos.BuyLimitDialog;
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionAge;
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionEmail;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TermsOfServiceKrDialog;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.terms.TermsDataManager;
import com.zalvovan.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.TosRoutes;

@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceTest extends WebKitTestSupport {
    private final AtomicReference<Integer> termsResult = new AtomicReference<Integer>();
    private final TermsListener termsListener = new TermsListener() {
        public void onResult(int resultCode, String resultMessage) { termsResult.set(resultCode); }
    };

    @Override
    @Before
    public void setUpSdk() throws Exception {
        Locale.setDefault(Locale.US);
        super.setUpSdk();
        TosRoutes.clear();
        reset(Class.forName("com.zalvovan.uiview.tos.coppa.CoppaManager"), "emailDialog", null);
        reset(AuthDataManager.class, "data", java.util.Collections.emptyMap());
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.US);
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private Session signIn(Locale locale) {
        Locale.setDefault(locale);
        return SdkTestSupport.signIn(activity);
    }

    private int termsStatus(String termsCode) {
        final AtomicInteger status = new AtomicInteger(-1000);
        TermsOfService.getSingleTermsStatus(termsCode, new TermsOfService.GetSingleTermsStatusListener() {
            public void onGetSingleTermsStatus(int resultCode, String resultMessage, String code, int s) { status.set(s); }
        });
        await(() -> status.get() != -1000);
        return status.get();
    }

    private int buyLimitLevel() {
        final AtomicReference<Integer> level = new AtomicReference<Integer>();
        TermsOfService.getBuyLimitLevel(new TermsOfService.GetBuyLimitLevelListener() {
            public void onGetBuyLimitLevel(int l) { level.set(l); }
        });
        return await(level);
    }

    /** The next deep link started, past the billing's (the custom shop asks it for its SKU list on each sign-in). */
    @Override
    protected String startedDeepLink() {
        final AtomicReference<String> link = new AtomicReference<String>();
        await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && !intent.getDataString().startsWith("nmiap"))
                link.set(intent.getDataString());
            return link.get() != null;
        });
        return link.get();
    }

    private void pickBirthDate(ChildrenPrivacyProtectionAge ageDialog, int yearsAgo) {
        click(ageDialog, "nm_tos_cpp_age_text");
        DatePickerDialog picker = shown(DatePickerDialog.class);
        Calendar date = Calendar.getInstance();
        picker.updateDate(date.get(Calendar.YEAR) - yearsAgo, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ageDialog, "nm_tos_cpp_age_button");
    }

    @Test
    public void multipleTermsRecordEachAgreementAndTheInitialPushConsent() {
        Session session = signIn(Locale.US);
        SessionDataManager.setAgreeTermsOfService(activity, "legacy");
        TermsOfService.getInstance();
        TermsOfService.setInitialPushAllow(true, null, false);
        TermsOfService.show(termsListener);

        Dialog dialog = shown(Dialog.class);
        LinearLayout list = dialog.findViewById(Utils.getViewId(activity, "nm_tos_terms_list"));
        assertEquals(3, list.getChildCount());
        Button agree = dialog.findViewById(Utils.getViewId(activity, "nm_tos_terms_agree"));
        assertFalse(agree.isEnabled());
        click(dialog, "nm_tos_terms_all");
        // The location terms (the third) are optional.
        ((ViewGroup) list.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertEquals(0, (int) await(termsResult));

        assertEquals(1, termsStatus("TERMS"));
        assertEquals(0, termsStatus("LBS"));
        assertEquals(1000110, new PushDataManager(activity).getPushAllowFlag(session.getPlayerID()));
        // The legacy dialogs' agreements are forgotten once the player has agreed to the terms.
        assertFalse(activity.getSharedPreferences("ZalvovanS.Session", 0).getAll().toString().contains("legacy"));
    }

    @Test
    public void singleTermsShowOneTermsAndItsStatusReadsBack() {
        signIn(Locale.US);
        assertEquals(2, termsStatus("LBS"));
        TermsOfService.show("LBS", termsListener);
        Dialog dialog = shown(Dialog.class);
        LinearLayout list = dialog.findViewById(Utils.getViewId(activity, "nm_tos_terms_list"));
        assertEquals(1, list.getChildCount());
        ((CheckBox) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).setChecked(true);
        click(dialog, "nm_tos_terms_agree");
        assertEquals(0, (int) await(termsResult));
        assertEquals(1, termsStatus("LBS"));
    }

    @Test
    public void termsRulesAndErrors() {
        // A host that has not told the SDK its activity
        activity = SdkTestSupport.setUp();
        TermsOfService.show(termsListener);
        assertEquals(TermsListener.Companion.getRESULT_FAILED_NO_ACTIVITY().getFirst(), termsResult.get());
        Session session = SdkTestSupport.createSession(activity);
        TermsOfService.show(termsListener);
        assertEquals(TermsListener.Companion.getRESULT_FAILED_NOT_SIGNED_IN().getFirst(), termsResult.get());
        SdkTestSupport.signIn(session);
        termsResult.set(null);
        TermsOfService.show("", termsListener);
        assertEquals(TermsListener.Companion.getRESULT_FAILED_TERMS_CODE_EMPTY().getFirst(), termsResult.get());
        termsResult.set(null);
        TermsOfService.show("NONE", termsListener);
        assertEquals(TermsListener.Companion.getRESULT_FAILED_TERMS_CODE_NOT_FOUND().getFirst(), await(termsResult));
        assertEquals(-999, termsStatus(""));

        // Agreements that did not reach the server are sent again when a session is initialized.
        TermsDataManager.with(activity).savePendingAgreements(session.getPlayerID(), "{\"PRIVACY\":true}");
        UIView.onInitializedSession();
        await(() -> TermsDataManager.with(activity).getPendingAgreements().isEmpty());
        assertEquals(1, termsStatus("PRIVACY"));
    }

    @Test
    public void coppaAdultPassesAndChildGoesOnToTheParentPage() throws Exception {
        signIn(Locale.US);
        UIView.show(TermsOfService.COPPA, listener);
        pickBirthDate(shown(ChildrenPrivacyProtectionAge.class), 30);
        await(() -> events.contains("closed"));
        assertEquals(Arrays.asList("opened", "closed"), events);
        assertEquals(1, TermsOfService.getCoppaStatus());

        SessionDataManager.removeDeviceKey(activity);
        SdkTestSupport.signIn(Session.getInstance());
        assertEquals(0, TermsOfService.getCoppaStatus());
        events.clear();
        UIView.show(TermsOfService.COPPA, listener);
        pickBirthDate(shown(ChildrenPrivacyProtectionAge.class), 8);
        ChildrenPrivacyProtectionEmail email = shown(ChildrenPrivacyProtectionEmail.class);
        assertEquals(2, TermsOfService.getCoppaStatus());
        WebView page = (WebView) ((ViewGroup) email.findViewById(Utils.getViewId(activity, "nm_tos_cpp_main"))).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(SdkTestSupport.server().getUrl() + "/coppa/email?gameCode=RAVEN"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nmRAVEN://nmwebview/coppa?status=2");
        assertTrue(email.isShowing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nmRAVEN://nmwebview/coppa?status=4");
        assertFalse(email.isShowing());
        await(() -> events.contains("closed"));
        assertEquals(Arrays.asList("opened", "closed"), events);
        assertEquals(4, TermsOfService.getCoppaStatus());
    }

    @Test
    public void theParentPageReleasesItsWebViewWhenClosed() {
        signIn(Locale.US);
        UIView.show(TermsOfService.COPPA, listener);
        pickBirthDate(shown(ChildrenPrivacyProtectionAge.class), 8);
        ChildrenPrivacyProtectionEmail email = shown(ChildrenPrivacyProtectionEmail.class);
        WebView page = (WebView) ((ViewGroup) email.findViewById(Utils.getViewId(activity, "nm_tos_cpp_main"))).getChildAt(0);
        email.onBackPressed();
        assertFalse(email.isShowing());
        assertTrue(shadowOf(page).wasDestroyCalled());
    }

    @Test
    public void buyLimitLevelComesFromTheServerThenItsCacheUntilItExpires() {
        Session session = signIn(Locale.KOREA);
        String playerId = session.getPlayerID();
        TosRoutes.setBuyLimitLevel(playerId, 0, System.currentTimeMillis() + 60000);
        assertEquals(0, buyLimitLevel());
        // An adult's level is kept: the server is not asked again.
        TosRoutes.setBuyLimitLevel(playerId, 2, System.currentTimeMillis() + 60000);
        assertEquals(0, buyLimitLevel());

        TosDataManager.setBuyLimitLevel(activity, playerId, -10);
        assertEquals(2, buyLimitLevel());
        // Without an answer of the server, the cached level holds until it expires.
        SdkTestSupport.server().players.remove(playerId);
        assertEquals(2, buyLimitLevel());
        TosDataManager.setBuyLimitExpire(activity, playerId, System.currentTimeMillis() - 1);
        assertEquals(-1, buyLimitLevel());
    }

    @Test
    public void buyLimitRules() {
        assertEquals(-999, buyLimitLevel());
        signIn(Locale.US);
        // Not a target country: level 0, no page.
        assertEquals(0, buyLimitLevel());
        UIView.show(TermsOfService.BUY_LIMIT, listener);
        assertEquals(Arrays.asList("closed"), events);
    }

    private WebView buyLimitPage() {
        UIView.show(TermsOfService.BUY_LIMIT, listener);
        BuyLimitDialog dialog = shown(BuyLimitDialog.class);
        return (WebView) ((ViewGroup) dialog.findViewById(Utils.getViewId(activity, "nm_tos_webview"))).getChildAt(0);
    }

    @Test
    public void buyLimitConfirmationPageAnswersTheLevelOfAPlayerWithoutOne() {
        Session session = signIn(Locale.KOREA);
        WebView page = buyLimitPage();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(SdkTestSupport.server().getUrl() + "/buylimit/buylimit?gameCode=RAVEN&playerId=" + session.getPlayerID()));
        // The page's answer closes it with result 1: closed, the level kept.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nmRAVEN://nmwebview/buylimit?level=2&expire=" + (System.currentTimeMillis() + 60000));
        assertEquals(Arrays.asList("opened", "closed"), events);
        assertEquals(2, TosDataManager.getBuyLimitLevel(activity, session.getPlayerID()));

        // Closed before it answers (the server still knows no level): failed.
        events.clear();
        buyLimitPage();
        ShadowDialog.getLatestDialog().onBackPressed();
        await(() -> events.contains("failed"));
        assertEquals(Arrays.asList("opened", "failed"), events);
    }

    @Test
    public void buyLimitPageGetsTheGameTokenUnderALocaleWithAScript() {
        Session session = signIn(new Locale.Builder().setLanguage("ko").setRegion("KR").setScript("Kore").build());
        Uri page = Uri.parse(shadowOf(buyLimitPage()).getLastLoadedUrl());
        assertEquals(session.getGameToken(), page.getQueryParameter("gameToken"));
    }

    @Test
    public void buyLimitPageIntentLinkToAMissingAppOnADeviceWithoutAStoreIsSwallowed() {
        signIn(Locale.KOREA);
        WebView page = buyLimitPage();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://open#Intent;scheme=other;package=com.example.other;end"));
    }

    @Test
    public void buyLimitDeepLinksAnswerTheAskingKit() {
        Session session = signIn(Locale.KOREA);
        TosRoutes.setBuyLimitLevel(session.getPlayerID(), 1, System.currentTimeMillis() + 60000);
        deepLink("nmRAVEN://termsofservice/buylimit/level?host=customshop");
        assertEquals("nmRAVEN://customshop/buylimit/level?host=customshop&level=1", startedDeepLink());
        deepLink("nmRAVEN://termsofservice/buylimit/isshow?host=customshop");
        assertEquals("nmRAVEN://customshop/buylimit/isshow?host=customshop&isShow=true", startedDeepLink());
        deepLink("nmRAVEN://termsofservice/show?location=" + TermsOfService.BUY_LIMIT + "&showResult=nmRAVEN%3A%2F%2Fcustomshop%2Fresult");
        Uri result = Uri.parse(startedDeepLink());
        assertEquals("nmRAVEN://customshop/result", result.buildUpon().clearQuery().toString());
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(result.getQueryParameter("level"), result.getQueryParameter("status")));

        deepLink("nmRAVEN://termsofservice/buylimit/level");
        assertTrue(alertMessage().endsWith("[-5112101]"));
        deepLink("nmRAVEN://termsofservice/show?location=1");
        assertTrue(alertMessage().endsWith("[-5111102]"));
        deepLink("nmRAVEN://termsofservice/open");
        assertTrue(alertMessage().endsWith("[-5110102]"));
    }

    @Test
    public void legacyTermsAndLocationDialogsRecordTheAgreement() {
        Session session = signIn(Locale.US);
        UIView.show(TermsOfService.TERMS_OF_SERVICE, listener);
        TermsOfServiceDialog dialog = shown(TermsOfServiceDialog.class);
        click(dialog, "nm_tos_terms_button_layout");
        assertTrue(dialog.isShowing());
        click(dialog, "nm_tos_personal_button_layout");
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSharedPreferences("ZalvovanS.Session", 0).contains("ZalvovanS.AgreeTermsOfService." + session.getPlayerID()));
        await(() -> events.contains("closed"));
        assertEquals(Arrays.asList("opened", "closed"), events);

        UIView.show(TermsOfService.LOCATION_INFO, listener);
        click(shown(TermsOfServiceDialog.class), "nm_tos_terms_button_layout");
        await(() -> termsStatus("LBS") == 1);
    }

    @Test
    public void koreanTermsDialogRecordsTheAgreementAndThePushConsent() {
        Session session = signIn(Locale.KOREA);
        UIView.show(TermsOfService.TERMS_OF_SERVICE, listener);
        TermsOfServiceKrDialog dialog = shown(TermsOfServiceKrDialog.class);
        Button agree = dialog.findViewById(Utils.getViewId(activity, "nm_toskr_agree_button"));
        assertFalse(agree.isEnabled());
        click(dialog, "nm_toskr_select_all_checkbox");
        agree.performClick();
        assertTrue(dialog.isAgree());
        assertEquals(1000110, new PushDataManager(activity).getPushAllowFlag(session.getPlayerID()));
        await(() -> events.contains("closed"));
        assertEquals(Arrays.asList("opened", "closed"), events);
    }
}
