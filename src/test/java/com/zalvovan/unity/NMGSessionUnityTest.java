package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NMGSessionUnityTest {
    @Before
    public void setUp() {
        SdkTestSupport.launch();
        UnityPlayer.messages.clear();
    }

    /** Waits for the game object's next message and returns it as JSON (other objects' messages, such as the Facebook plug-in's, are passed over). */
    static JSONObject nextMessage(final String gameObject) throws Exception {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                while (!UnityPlayer.messages.isEmpty() && !gameObject.equals(UnityPlayer.messages.get(0)[0]))
                    UnityPlayer.messages.remove(0);
                return !UnityPlayer.messages.isEmpty();
            }
        });
        String[] message = UnityPlayer.messages.remove(0);
        assertEquals(NMGUnityPlayer.MESSAGE_METHOD, message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void unityCreatesASessionAndSignsIn() throws Exception {
        NMGSessionUnity.nmg_session_createSession("GameObject", 7);
        JSONObject created = nextMessage("GameObject");
        assertEquals(7, created.getInt("handlerNum"));
        assertEquals(0, created.getJSONObject("result").getInt("code"));

        NMGSessionUnity.nmg_session_signIn(8);
        JSONObject signedIn = nextMessage("GameObject");
        assertEquals(8, signedIn.getInt("handlerNum"));
        assertEquals(0, signedIn.getJSONObject("result").getInt("code"));
        String playerId = NMGSessionUnity.nmg_session_getPlayerId();
        assertFalse(playerId.isEmpty());
        assertEquals(Session.getInstance().getPlayerID(), playerId);
    }

    @Test
    public void unityCopiesAnotherPlayerByOtpAndReadsItsCipherKeys() throws Exception {
        NMGSessionUnity.nmg_session_createSession("GameObject", 1);
        NMGSessionUnity.nmg_session_signIn(2);
        assertEquals(0, SdkTestSupport.unityMessage(2).getJSONObject("result").getInt("code"));
        String issuer = NMGSessionUnity.nmg_session_getPlayerId();
        NMGSessionUnity.nmg_session_issueOTP(3);
        JSONObject issued = SdkTestSupport.unityMessage(3);
        assertEquals(0, issued.getJSONArray("otpAuthenticationHistoryList").length());

        // another device (a reset gives a new device key) looks the code up, then copies that player
        NMGSessionUnity.nmg_session_resetSession();
        NMGSessionUnity.nmg_session_signIn(4);
        SdkTestSupport.unityMessage(4);
        NMGSessionUnity.nmg_session_requestOTPInfo(issued.getString("otp"), 5);
        JSONObject info = SdkTestSupport.unityMessage(5);
        assertEquals(issuer, info.getJSONObject("otpInfo").getString("playerId"));
        assertEquals(0, info.getJSONObject("restrictOTPInput").getInt("failCount"));
        NMGSessionUnity.nmg_session_copyPlayerIdWithOTP(issued.getString("otp"), 6);
        assertEquals(0, SdkTestSupport.unityMessage(6).getJSONObject("result").getInt("code"));
        assertEquals(issuer, NMGSessionUnity.nmg_session_getPlayerId());

        JSONObject cipher = new JSONObject(NMGSessionUnity.nmg_session_getCipherData(1));
        assertEquals(1, cipher.getInt("cipherTypeNum"));
        assertEquals(Session.getInstance().getCipherData(CipherType.AES_128_CBC).getAESInitialVector(), cipher.getString("aesInitialVector"));
    }

    @Test
    public void withoutAGameCodeUnityHearsTheFailureAndMissingValuesStayNull() throws Exception {
        Configuration.setGameCode("");
        assertFalse(NMGSessionUnity.nmg_session_createSession("GameObject"));
        NMGSessionUnity.nmg_session_createSession("GameObject", 3);
        JSONObject failed = nextMessage("GameObject");
        assertEquals(3, failed.getInt("handlerNum"));
        assertEquals(196610, failed.getJSONObject("result").getInt("code"));
        assertEquals("GameCode is empty", failed.getJSONObject("result").getString("message"));

        // before sign-in: no OTP and no history, sent as JSON nulls
        Configuration.setGameCode(SdkTestSupport.GAME_CODE);
        assertTrue(NMGSessionUnity.nmg_session_createSession("GameObject"));
        NMGSessionUnity.nmg_session_issueOTP(4);
        JSONObject otp = nextMessage("GameObject");
        assertEquals(196609, otp.getJSONObject("result").getInt("code"));
        assertTrue(otp.isNull("otp") && otp.has("otp"));
        assertTrue(otp.isNull("otpAuthenticationHistoryList") && otp.has("otpAuthenticationHistoryList"));
    }
}
