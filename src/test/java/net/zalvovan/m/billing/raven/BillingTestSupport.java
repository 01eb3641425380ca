package net.zalvovan.m.billing.raven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.StoreAccount;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;

import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import gameserver.BillingRoutes;
import gameserver.DummyReceipts;

/**
 * What the billing tests share: the game's products on the product server (of kind C: gem,
 * limited to one per player, and gem2; of kind D: pack) and on the store (gem_100 and pack_500),
 * the billing host settings pointed at the stand-in, a reset, unpaid store, a pay server that counts
 * no dummy receipt as paid, and no dummy purchase left (the preferences that keep them outlive a test).
 */
public class BillingTestSupport {

    /** The launcher started and signed in (it is returned), and the billing set-up above. */
    public static Activity setUp() throws Exception {
        Activity activity = SdkTestSupport.launch();
        standIn(activity);
        SdkTestSupport.signIn(activity);
        IAP.setNmsLogUrl(SdkTestSupport.server().getUrl() + "/nmslog");
        DummyReceipts.paid(false);
        // Forget the deep links started so far (on sign-in, the custom shop asks for its SKU list).
        while (shadowOf(activity).getNextStartedActivity() != null)
            ;
        DataManager.removeTransactions(activity, DataManager.loadTransactions(activity));
        return activity;
    }

    /**
     * Points the billing at the stand-in as a game's manifest names its billing hosts (the
     * application meta-data ...sku.host and ...pay.host), with the game's products on the product
     * server and on the store, reset and unpaid. The example does the same at the program's start.
     */
    public static void standIn(Activity activity) throws Exception {
        BillingRoutes.addProduct("RAVEN", new JSONObject("{PRODUCT_CODE:'gem',STORE_PRODUCT_CODE:'gem_100',PRODUCT_NAME:'Gems',KIND_TYPE:'C',LIMIT_COUNT:1}"));
        BillingRoutes.addProduct("RAVEN", new JSONObject("{PRODUCT_CODE:'gem2',STORE_PRODUCT_CODE:'gem_200',KIND_TYPE:'C'}"));
        BillingRoutes.addProduct("RAVEN", new JSONObject("{PRODUCT_CODE:'pack',STORE_PRODUCT_CODE:'pack_500',KIND_TYPE:'D'}"));
        Bundle metaData = new Bundle();
        metaData.putString("net.zalvovan.m.billing.raven.pay.host", BillingRoutes.httpsHost());
        metaData.putString("net.zalvovan.m.billing.raven.sku.host", BillingRoutes.httpsHost());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        StoreAccount.reset();
    }

    /** The game server's own call to the pay server for the signed-in player: a transaction, or a receipt's verification. */
    public static String pay(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkTestSupport.server().getUrl() + "/pay/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.put("gameCode", SdkTestSupport.GAME_CODE).put("playerId", Session.getInstance().getPlayerID()).toString().getBytes("UTF-8"));
        }
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Idles the main looper until done (or, when done is null, until the activity starts an intent
     * other than the dummy store's, which is returned), running the dummy store's activity as
     * Android would whenever the activity starts it.
     */
    public static Intent await(final Activity activity, final Callable<Boolean> done) {
        final Intent[] other = new Intent[1];
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(DummyIAP.class.getName())) {
                    Robolectric.buildActivity(DummyIAP.class, started).create();
                } else if (started != null) {
                    other[0] = started;
                }
                return done == null ? other[0] != null : done.call();
            }
        });
        return other[0];
    }
}
