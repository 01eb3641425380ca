package net.zalvovan.m.billing.raven.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.billingclient.api.StoreAccount;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;

import net.zalvovan.m.billing.raven.BillingTestSupport;
import net.zalvovan.m.billing.raven.pay.deeplink.DeepLinkActivity;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.BillingRoutes;
import gameserver.DummyReceipts;

import java.util.concurrent.Callable;

/** The deep links that the web kits open, answered on the caller's callback URI, and the pay server's receipt check. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    private Activity activity;
    private String playerId;

    @Before
    public void setUp() throws Exception {
        activity = BillingTestSupport.setUp();
        playerId = Session.getInstance().getPlayerID();
        IAP.createIAP("googleplay");
    }

    private Uri deepLink(String host, String query) {
        return Uri.parse("nmiapRAVEN://" + host + "?storeType=googleplay&gameCode=RAVEN&playerId=" + playerId
                + "&callbackUri=app.event.manager/" + host + "&" + query);
    }

    private static Uri dummy(Uri link) {
        return Uri.parse(link.toString().replace("storeType=googleplay", "storeType=dummy"));
    }

    private static Activity open(Uri uri) {
        return Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    private static Uri answer(Activity link) {
        return BillingTestSupport.await(link, null).getData();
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
    public void madeUpReceiptIsRefused() throws Exception {
        String id = new JSONObject(BillingTestSupport.pay("transaction", new JSONObject().put("storeType", "googleplay").put("itemId", "gem"))).getString("transactionId");
        JSONObject original = new JSONObject().put("orderId", "GPA.made-up").put("productId", "gem_100").put("purchaseState", 0).put("obfuscatedProfileId", id);
        JSONObject receipt = new JSONObject().put("transactionId", id).put("storeType", "googleplay").put("productId", "gem_100").put("purchaseState", "0")
                .put("signature", "made-up").put("marketTID", "GPA.made-up").put("originalJsonOnMarket", original.toString());
        assertEquals(2, new JSONObject(BillingTestSupport.pay("verify", receipt)).getInt("errorCode"));
    }

    @Test
    public void dummyStoreCompletesOnlyForDummyTransactions() {
        IAP.createIAP("dummy");
        assertEquals("-1003", answer(open(dummy(deepLink("purchase", "productCode=gem2")))).getQueryParameter("resultCode"));
        DummyReceipts.paid(true);
        assertEquals("0", answer(open(dummy(deepLink("purchase", "productCode=gem2"))))
                .getQueryParameter("resultCode"));
        assertEquals("-1003", resultCode("purchase", "productCode=gem2"));
    }

    @Test
    public void purchaseLinkMissingItsParametersIsRefusedOnItsCallbackUri() {
        assertEquals("-1000", answer(open(Uri.parse("nmiapRAVEN://purchase?gameCode=RAVEN&callbackUri=app.event.manager/purchase"))).getQueryParameter("resultCode"));
    }

    @Test
    public void skuListIsStoredWithStorePricesAndMissingProductsAlerted() throws Exception {
        Uri answer = answer(open(deepLink("skulist", "storedKey=shop")));
        assertEquals("0", answer.getQueryParameter("resultCode"));
        assertEquals("shop", answer.getQueryParameter("storedKey"));
        assertEquals("[{\"productCode\":\"gem\",\"dispAmount\":\"₩1,200\"}]", PreferenceManager.getDefaultSharedPreferences(activity).getString("shop", null));
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BillingRoutes.nmsLogs.contains("SKU not on the store : gem_200");
            }
        });
    }

    @Test
    public void skuIdsAnswersProductCodes() {
        Uri answer = answer(open(deepLink("skuids", "kindType=C")));
        assertEquals("0", answer.getQueryParameter("resultCode"));
        assertEquals("gem,gem2", answer.getQueryParameter("ids"));
    }
}
