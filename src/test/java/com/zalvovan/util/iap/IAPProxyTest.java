package com.zalvovan.util.iap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.StoreAccount;
import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.billing.raven.BillingTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import gameserver.DummyReceipts;

/** The older Unity billing bridge: each answer goes to the game object "Shop". */
@RunWith(RobolectricTestRunner.class)
public class IAPProxyTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = BillingTestSupport.setUp();
    }

    /** The answer that the callback method receives next, after the ones already read. */
    private JSONObject answer(final String callback) throws Exception {
        BillingTestSupport.await(activity, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (UnityPlayer.messages) {
                    // the channel plug-ins' messages to their own game objects aside
                    UnityPlayer.messages.removeIf(m -> !"Shop".equals(m[0]));
                }
                return !UnityPlayer.messages.isEmpty();
            }
        });
        String[] message = UnityPlayer.messages.remove(0);
        assertEquals("Shop." + callback, message[0] + "." + message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void createsTheStoreAndTellsVersion() throws Exception {
        IAPProxy.setZone(activity, "real");
        IAPProxy.createIAP(activity, "googleplay", true, "Shop", "OnCreate");
        assertEquals(0, answer("OnCreate").getInt("response"));
        IAPProxy.createIAP(activity, "nostore", true, "Shop", "OnCreate");
        assertEquals(-1000, answer("OnCreate").getInt("response"));
        IAPProxy.getVersion(activity, "Shop", "OnVersion");
        assertEquals("4.8.0.1", answer("OnVersion").getString("version"));
    }

    @Test
    public void purchaseGoesThroughThePayServer() throws Exception {
        DummyReceipts.paid(true);
        IAPProxy.createIAP(activity, "dummy", false, "Shop", "OnCreate");
        answer("OnCreate");
        IAPProxy.purchase(activity, "gem", "Shop", "OnPurchase");
        assertEquals(0, answer("OnPurchase").getInt("response"));
        IAPProxy.purchase(activity, "gem", "Shop", "OnPurchase");
        assertEquals(103, answer("OnPurchase").getInt("response"));
    }

    @Test
    public void remainingPendingPurchaseIsListedButNotConsumed() throws Exception {
        IAPProxy.createIAP(activity, "googleplay", false, "Shop", "OnCreate");
        answer("OnCreate");
        StoreAccount.pay(StoreAccount.PENDING);
        IAPProxy.purchase(activity, "gem", "Shop", "OnPurchase");
        answer("OnPurchase");
        IAPProxy.getRemainTransactions(activity, "Shop", "OnRemain");
        JSONArray purchases = answer("OnRemain").getJSONArray("purchases");
        assertEquals("1", purchases.getJSONObject(0).getString("purchaseState"));
        IAPProxy.consumeItems(activity, purchases.toString(), "Shop", "OnConsume");
        assertEquals(-1004, answer("OnConsume").getInt("response"));
    }

    @Test
    public void antiFraudAsksThePayServer() throws Exception {
        IAPProxy.antiFraud(activity, "{}", "Shop", "OnAntiFraud");
        assertEquals(0, answer("OnAntiFraud").getInt("response"));
    }
}
