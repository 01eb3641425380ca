package com.zalvovan.unity;

import static com.zalvovan.SdkTestSupport.unityMessage;
import static com.zalvovan.unity.NMGSessionUnity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.nhn.android.naverlogin.OAuthLogin;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.unity.facebook.FacebookImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** The channel jobs as the game's Unity scripts call them, the Unity Facebook plug-in's part played here. */
@RunWith(RobolectricTestRunner.class)
public class ChannelBridgeTest {
    private String user;

    @Before
    public void setUp() {
        SdkTestSupport.launch();
        OAuthLogin.user = user = "U" + UUID.randomUUID().toString().substring(0, 8);
        signIn(1);
    }

    private static void signIn(int handlerNum) {
        nmg_session_createSession("Game", handlerNum + 100);
        assertEquals(0, code(handlerNum + 100));
        nmg_session_signIn(handlerNum);
        assertEquals(0, code(handlerNum));
    }

    private static int code(int handlerNum) {
        return unityMessage(handlerNum).optJSONObject("result").optInt("code");
    }

    private static String channelsOf(String playerId) {
        return SdkTestSupport.server().players.get(playerId).channels.toString();
    }

    /** What the Unity Facebook plug-in sends back to FacebookImpl. */
    private static String facebookAnswer(int code, String userID) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("domain", "Facebook").put("code", code).put("message", "m"))
                .put("userID", userID).put("token", "token-" + userID).toString();
    }

    private static String lastCall() {
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return last[0] + "." + last[1];
    }

    @Test
    public void naverConnectLinksThenAnotherPlayerLoadsIt() throws Exception {
        String playerA = nmg_session_getPlayerId();
        nmg_session_connectToChannel(7, 2);
        assertEquals("[]", unityMessage(2).get("channelConnectOptionList").toString());
        assertEquals(user, nmg_session_getChannelId(7));

        nmg_session_resetSession();
        nmg_session_signIn(3);
        assertEquals(0, code(3));
        assertNotEquals(playerA, nmg_session_getPlayerId());
        nmg_session_connectToChannel(7, 4);
        JSONArray options = unityMessage(4).getJSONArray("channelConnectOptionList");
        assertEquals(3, options.length());
        JSONObject load = options.getJSONObject(0);
        assertEquals(2, load.getInt("type"));
        assertEquals(playerA, load.getString("playerId"));
        assertEquals(1, options.getJSONObject(1).getInt("type"));

        nmg_session_selectChannelConnectOption(2, 7, playerA, load.getString("channelId"), load.getString("region"), 5);
        assertEquals(0, code(5));
        assertEquals(playerA, nmg_session_getPlayerId());
    }

    @Test
    public void updateFromUnityMovesTheLinkToThisPlayer() throws Exception {
        String playerA = nmg_session_getPlayerId();
        nmg_session_connectToChannel(7, 2);
        assertEquals(0, code(2));
        nmg_session_resetSession();
        signIn(3);
        nmg_session_connectToChannel(7, 4);
        JSONObject update = unityMessage(4).getJSONArray("channelConnectOptionList").getJSONObject(1);
        nmg_session_selectChannelConnectOption(1, 7, update.getString("playerId"), user, update.getString("region"), 5);
        assertEquals(0, code(5));
        assertEquals("{}", channelsOf(playerA));
        assertEquals("{\"naverKey\":\"" + user + "\"}", channelsOf(nmg_session_getPlayerId()));
    }

    @Test
    public void facebookSignsInThroughTheUnityPlugInWhichMayCancel() throws Exception {
        FacebookImpl facebook = FacebookImpl.getInstance();
        nmg_session_connectToChannel(1, 2);
        assertEquals("NMFBGameObject.SignIn", lastCall());
        facebook.onSignIn(facebookAnswer(0, user));
        assertEquals(0, code(2));
        assertEquals("{\"facebookKey\":\"" + user + "\"}", channelsOf(nmg_session_getPlayerId()));

        facebook.requestProfiles("[\"" + user + "\",\"nobody\"]", 3);
        assertEquals("{\"" + user + "\":\"" + nmg_session_getPlayerId() + "\"}", unityMessage(3).get("profiles").toString());

        nmg_session_setChannelSignIn(4);
        nmg_session_signIn(5);
        assertEquals(0, code(5));
        assertEquals("NMFBGameObject.AutoSignIn", lastCall());
        facebook.onAutoSignIn(facebookAnswer(0, user));
        assertEquals(1, unityMessage(4).getInt("channelCode"));

        nmg_session_disconnectFromChannel(1, 6);
        SdkTestSupport.await(() -> lastCall().equals("NMFBGameObject.SignOut"));
        facebook.onSignOut(facebookAnswer(0, null));
        assertEquals(0, code(6));
        assertEquals("{}", channelsOf(nmg_session_getPlayerId()));

        nmg_session_connectToChannel(1, 7);
        facebook.onSignIn(facebookAnswer(131073, null));
        assertEquals(131073, code(7));
    }

    @Test
    public void credentialIsFetchedLinkedAndLoadedFromUnity() throws Exception {
        String playerA = nmg_session_getPlayerId();
        String token = "{\"channelAccessToken\":\"t\"}";
        NMGAuthUnity.nmg_auth_fetchLinkedStateWithCredential(1, "facebookKey", user, token, 2);
        assertEquals(1, unityMessage(2).getInt("linkedState"));
        assertFalse(unityMessage(2).has("player"));
        NMGAuthUnity.nmg_auth_linkWithCredential(1, "facebookKey", user, token, 3);
        assertEquals(0, code(3));
        NMGAuthUnity.nmg_auth_fetchLinkedStateWithCredential(1, "facebookKey", user, token, 4);
        assertEquals(2, unityMessage(4).getInt("linkedState"));

        nmg_session_resetSession();
        signIn(5);
        NMGAuthUnity.nmg_auth_fetchLinkedStateWithCredential(1, "facebookKey", user, token, 6);
        assertEquals(3, unityMessage(6).getInt("linkedState"));
        assertEquals(playerA, unityMessage(6).getJSONObject("player").getString("playerId"));
        NMGAuthUnity.nmg_auth_loadWithCredential(1, "facebookKey", user, token, 7);
        assertEquals(0, code(7));
        assertEquals(playerA, new JSONObject(NMGAuthUnity.nmg_auth_getCurrentPlayer()).getString("playerId"));
    }

    @Test
    public void credentialsNeedASignInTheChannelTokenAndALinkedPlayer() throws Exception {
        NMGAuthUnity.nmg_auth_linkWithCredential(1, "facebookKey", user, "not json", 2);
        assertEquals(4003, unityMessage(2).getJSONObject("result").getInt("detailCode"));
        NMGAuthUnity.nmg_auth_loadWithCredential(1, "facebookKey", user, "{}", 3);
        assertEquals(4002, unityMessage(3).getJSONObject("result").getInt("detailCode"));
        nmg_session_resetSession();
        NMGAuthUnity.nmg_auth_fetchLinkedStateWithCredential(1, "facebookKey", user, "{}", 4);
        assertEquals(196609, code(4));
        assertEquals(0, unityMessage(4).getInt("linkedState"));
    }
}
