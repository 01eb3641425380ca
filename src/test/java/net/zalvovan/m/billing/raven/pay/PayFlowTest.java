package net.zalvovan.m.billing.raven.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.StoreAccount;
import com.zalvovan.SdkTestSupport;

import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.pay.deeplink.DeepLinkActivity;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.BillingRoutes;

/** The deep links that the web kits open, answered on the caller's callback URI. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private Activity activity;
    private String playerId;

    @Before
    public void setUp() throws Exception {
        activity = SdkTestSupport.setUp();
        playerId = SdkTestSupport.signIn(activity).getPlayerID();
        BillingRoutes.addProduct("RAVEN", new JSONObject("{PRODUCT_CODE:'gem',STORE_PRODUCT_CODE:'gem_100',PRODUCT_NAME:'Gems',KIND_TYPE:'C',LIMIT_COUNT:1}"));
        BillingRoutes.addProduct("RAVEN", new JSONObject("{PRODUCT_CODE:'gem2',STORE_PRODUCT_CODE:'gem_200',KIND_TYPE:'C'}"));
        Bundle metaData = new Bundle();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        metaData.putString("net.zalvovan.m.billing.raven.pay.host", BillingRoutes.httpsHost());
        metaData.putString("net.zalvovan.m.billing.raven.sku.host", BillingRoutes.httpsHost());
        IAP.setNmsLogUrl(SdkTestSupport.server().getUrl() + "/nmslog");
        StoreAccount.reset();
        IAP.createIAP("googleplay");
    }

    private Uri deepLink(String host, String query) {
        return Uri.parse("nmiapRAVEN://" + host + "?storeType=googleplay&gameCode=RAVEN&playerId=" + playerId
                + "&callbackUri=app.event.manager/" + host + "&" + query);
    }

    private static Activity open(Uri uri) {
        return Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    /** Runs the deep link's activity (and the dummy store's) until it answers the callback URI. */
    private static Uri answer(Activity link) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(link).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Robolectric.buildActivity(DummyIAP.class, started).create();
            } else if (started != null) {
                return started.getData();
            }
        }
        throw new AssertionError("no answer");
    }

    private String resultCode(String host, String query) {
        return answer(open(deepLink(host, query))).getQueryParameter("resultCode");
    }

    @Test
    public void purchaseIsVerifiedAndGrantedOnceThenLimited() {
        StoreAccount.pay(StoreAccount.PAID);
        assertEquals("nmRAVEN://app.event.manager/purchase?resultCode=0", answer(open(deepLink("purchase", "productCode=gem"))).toString());
        assertEquals("103", resultCode("purchase", "productCode=gem"));
    }

    @Test
    public void unpaidPendingAndRefundedPurchasesAreNotGranted() throws Exception {
        assertEquals("-1004", resultCode("purchase", "productCode=gem"));
        StoreAccount.pay(StoreAccount.PENDING);
        assertEquals("-1006", resultCode("purchase", "productCode=gem"));
        StoreAccount.refundAll();
        StoreAccount.pay(StoreAccount.PAID);
        assertEquals("0", resultCode("purchase", "productCode=gem"));
    }

    @Test
    public void dummyStoreCompletesOnlyForDummyTransactions() {
        IAP.createIAP("dummy");
        assertEquals("0", answer(open(Uri.parse(deepLink("purchase", "productCode=gem2").toString().replace("storeType=googleplay", "storeType=dummy"))))
                .getQueryParameter("resultCode"));
        assertEquals("-1003", resultCode("purchase", "productCode=gem2"));
    }

    @Test
    public void secondPurchaseWhileOneRunsAndMissingParametersAreRefused() {
        StoreAccount.pay(StoreAccount.PAID);
        Activity first = open(deepLink("purchase", "productCode=gem"));
        assertEquals("-1000", resultCode("purchase", "productCode=gem2"));
        assertEquals("0", answer(first).getQueryParameter("resultCode"));
        assertEquals("-1000", answer(open(Uri.parse("nmiapRAVEN://purchase?gameCode=RAVEN&callbackUri=app.event.manager/purchase"))).getQueryParameter("resultCode"));
    }

    @Test
    public void skuListIsStoredWithStorePricesAndMissingProductsAlerted() throws Exception {
        Uri answer = answer(open(deepLink("skulist", "storedKey=shop")));
        assertEquals("0", answer.getQueryParameter("resultCode"));
        assertEquals("shop", answer.getQueryParameter("storedKey"));
        assertEquals("[{\"productCode\":\"gem\",\"dispAmount\":\"₩1,200\"}]", PreferenceManager.getDefaultSharedPreferences(activity).getString("shop", null));
        long end = System.currentTimeMillis() + 5000;
        while (!BillingRoutes.nmsLogs.contains("SKU not on the store : gem_200") && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(BillingRoutes.nmsLogs.contains("SKU not on the store : gem_200"));
    }

    @Test
    public void skuIdsAnswersProductCodes() {
        Uri answer = answer(open(deepLink("skuids", "kindType=C")));
        assertEquals("0", answer.getQueryParameter("resultCode"));
        assertEquals("gem,gem2", answer.getQueryParameter("ids"));
    }
}
