package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.billing.raven.BillingTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import gameserver.DummyReceipts;

/** The billing bridge's jobs, called as the game's scripts call them from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class NMGIAPUnityTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = BillingTestSupport.setUp();
        NMGUnityPlayer.setGameObject("Game");
        UnityPlayer.messages.clear();
    }

    /** The next message for the handler, running the dummy store's activity if it is started. */
    private JSONObject message(final int handlerNum) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        BillingTestSupport.await(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String[] message : UnityPlayer.messages) {
                    JSONObject json = NMGUnityPlayer.MESSAGE_METHOD.equals(message[1]) ? new JSONObject(message[2]) : null;
                    if (json != null && json.getInt("handlerNum") == handlerNum) found[0] = json;
                }
                return found[0] != null;
            }
        });
        UnityPlayer.messages.clear();
        return found[0];
    }

    private static int code(JSONObject message) throws Exception {
        return message.getJSONObject("result").getInt("code");
    }

    @Test
    public void createsKnownStoresOnly() throws Exception {
        assertTrue(NMGIAPUnity.nmg_iap_createIAP("googleplay", 1));
        assertEquals(0, code(message(1)));
        assertFalse(NMGIAPUnity.nmg_iap_createIAP("onestore", 2));
        assertEquals(1, code(message(2)));
    }

    @Test
    public void dummyPurchaseIsKeptUntilVerifiedAndConsumed() throws Exception {
        DummyReceipts.paid(true);
        NMGIAPUnity.nmg_iap_createIAP("dummy", 1);
        String transaction = BillingTestSupport.pay("transaction", new JSONObject().put("storeType", "dummy").put("itemId", "gem"));
        NMGIAPUnity.nmg_iap_purchase(transaction, 4);
        JSONObject purchase = message(4).getJSONObject("purchase");
        assertEquals(new JSONObject(transaction).getString("transactionId"), purchase.getString("transactionId"));
        NMGIAPUnity.nmg_iap_getRemainTransactions(5);
        assertEquals(1, message(5).getJSONArray("purchases").length());
        String verified = BillingTestSupport.pay("verify", purchase);
        NMGIAPUnity.nmg_iap_consumeItems(true, verified, 6);
        assertEquals(0, code(message(6)));
        NMGIAPUnity.nmg_iap_getRemainTransactions(5);
        assertEquals(0, message(5).getJSONArray("purchases").length());
    }

    @Test
    public void antiFraudAndTheGooglePromoListenerAnswerTheGame() throws Exception {
        NMGIAPUnity.nmg_iap_antiFraud(7);
        assertEquals(0, code(message(7)));
        assertTrue(NMGIAPUnity.nmg_iap_registerGooglePromoListener(90, 8));
        assertEquals(0, code(message(8)));
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertFalse(message(90).has("result"));
        assertTrue(NMGIAPUnity.nmg_iap_unregisterGooglePromoListener());
    }
}
