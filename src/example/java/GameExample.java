import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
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
        waitForAnswer(1);
        NMGSessionUnity.nmg_session_signIn(2);
        waitForAnswer(2);
        System.out.println("player " + NMGSessionUnity.nmg_session_getPlayerId());
    }

    /** Runs the main thread until the game object has its answer to this handler (10 s at most). */
    private static void waitForAnswer(int handlerNum) {
        long end = System.currentTimeMillis() + 10000;
        while (!answered(handlerNum) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean answered(int handlerNum) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[2].startsWith("{\"handlerNum\":" + handlerNum + ","))
                    return true;
            }
        }
        return false;
    }
}
