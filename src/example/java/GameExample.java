import static com.zalvovan.SdkTestSupport.unityMessage;

import com.zalvovan.rav.RavenWithZalvovanS;
import com.zalvovan.unity.NMGConfigurationUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * The program, started: the game's launcher activity runs in Robolectric as the host, the game
 * server stand-in on loopback, and this class plays the part of the game's Unity scripts, calling
 * the bridges by name as they would. The Unity stand-in prints each message that reaches a game
 * object ("[UnitySendMessage] object.method(message)").
 *
 *     mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() {
        Robolectric.buildActivity(RavenWithZalvovanS.class).setup();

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
    }
}
