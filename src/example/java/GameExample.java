import static com.zalvovan.SdkTestSupport.unityMessage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.rav.RavenWithZalvovanS;
import com.zalvovan.unity.NMGConfigurationUnity;
import com.zalvovan.unity.NMGIAPUnity;
import com.zalvovan.unity.NMGSessionUnity;

import net.zalvovan.m.billing.raven.BillingTestSupport;
import net.zalvovan.m.billing.raven.pay.deeplink.DeepLinkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * The program, started: the game's launcher activity runs in Robolectric as the host, the game
 * server stand-in on loopback, and this class plays the part of the game's Unity scripts, calling
 * the bridges by name as they would (the session's, then the billing's). The Unity stand-in prints
 * each message that reaches a game object ("[UnitySendMessage] object.method(message)").
 *
 *     mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        RavenWithZalvovanS launcher = Robolectric.buildActivity(RavenWithZalvovanS.class).setup().get();
        // The billing's hosts, as the game's manifest names them: the stand-in's, with the game's products.
        BillingTestSupport.standIn(launcher);

        NMGConfigurationUnity.nmg_configuration_setGameCode("RAVEN");
        NMGConfigurationUnity.nmg_configuration_setZone(GameServer.get().getUrl());
        NMGConfigurationUnity.nmg_configuration_setLanguage(3);
        System.out.println("SDK " + NMGConfigurationUnity.nmg_configuration_getSDKVersion()
                + ", game " + NMGConfigurationUnity.nmg_configuration_getGameCode()
                + ", language " + NMGConfigurationUnity.nmg_configuration_getLanguage());

        NMGSessionUnity.nmg_session_createSession("GameObject", 1);
        unityMessage(1);
        NMGSessionUnity.nmg_session_signIn(2);
        unityMessage(2);
        System.out.println("player " + NMGSessionUnity.nmg_session_getPlayerId());

        // On sign-in the custom shop asks the billing for its SKU list by a deep link, which Android hands to the billing.
        Intent skuList = shadowOf(launcher).getNextStartedActivity();
        while (!skuList.getDataString().startsWith("nmiap"))
            skuList = shadowOf(launcher).getNextStartedActivity();
        Activity billing = Robolectric.buildActivity(DeepLinkActivity.class, skuList).setup().get();
        System.out.println("custom shop SKU list: " + BillingTestSupport.await(billing, null).getData());

        NMGIAPUnity.nmg_iap_createIAP("googleplay", 3);
        unityMessage(3);
        NMGIAPUnity.nmg_iap_skuList(4);
        unityMessage(4);
        NMGIAPUnity.nmg_iap_antiFraud(5);
        unityMessage(5);
        // The game's server opens the purchase's transaction on the pay server; the store is not paid.
        NMGIAPUnity.nmg_iap_purchase(BillingTestSupport.pay("transaction", new JSONObject().put("storeType", "googleplay").put("itemId", "gem")), 6);
        unityMessage(6);
    }
}
