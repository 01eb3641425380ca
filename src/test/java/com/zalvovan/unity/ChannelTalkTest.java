package com.zalvovan.unity;

import static com.zalvovan.SdkTestSupport.await;
import static com.zalvovan.SdkTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.TalkSession;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The talk session and channel talk through their bridges, from the launcher; another player acts by its own requests. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTalkTest {
    private final Map<String, String> other = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.launch();
        UnityPlayer.messages.clear();
        Field state = TalkSession.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(null, TalkSession.DISCONNECTED);
        NMGSessionUnity.nmg_session_createSession("Game", 1);
        unityMessage(1);
        NMGSessionUnity.nmg_session_signIn(2);
        unityMessage(2);
        other.put("playerId", Session.getInstance().getPlayerID());
        other.put("gameToken", Session.getInstance().getGameToken());
        Session.getInstance().resetSession();
        NMGSessionUnity.nmg_session_signIn(3);
        unityMessage(3);
        NMGTalkSessionUnity.nmg_talkSession_setTalkSessionListener(10);
        NMGChannelTalkUnity.nmg_channelTalk_setChannelTalkListener(20);
    }

    /** The other player's request to the talk server (key, value, ...). */
    private JSONObject asOther(String action, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>(other);
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        AtomicReference<String> body = new AtomicReference<String>();
        new HttpAsyncTask(SessionImpl.getInstance().getUrl("talkUrl") + "/" + action, "POST").execute(params, (r, data) -> body.set(data));
        return new JSONObject(await(body));
    }

    private static JSONObject response(int handlerNum, String responseType, Runnable call) {
        UnityPlayer.messages.clear();
        call.run();
        return unityMessage(handlerNum, responseType);
    }

    private static String code(JSONObject message) throws Exception {
        return message.getJSONObject("result").getInt("code") + " " + message.getJSONObject("result").getInt("detailCode");
    }

    /** The states that onChangedState told since the last call. */
    private static String states() throws Exception {
        java.util.List<Integer> states = new java.util.ArrayList<Integer>();
        for (String[] message : UnityPlayer.messages) {
            JSONObject json = new JSONObject(message[2]);
            if (json.optString("ResponseType").equals("onChangedState"))
                states.add(json.getInt("State"));
        }
        return states.toString();
    }

    @Test
    public void aSessionConnectsWithItsProfileChangesStateAndDisconnects() throws Exception {
        JSONObject connected = response(10, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("{\"nickname\":\"Ann\"}"));
        assertEquals("0 0", code(connected));
        assertEquals("[1, 2]", states());
        assertEquals(TalkSession.CONNECTED, NMGTalkSessionUnity.nmg_talkSession_getTalkSessionState());
        assertEquals("0 0", code(response(10, "onDisconnected", NMGTalkSessionUnity::nmg_talkSession_disconnect)));
        assertEquals("[0]", states());

        assertEquals("65538 5002", code(response(10, "onDisconnected", NMGTalkSessionUnity::nmg_talkSession_disconnect)));
        assertEquals("196610 0", code(response(10, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("nickname"))));
        Session.getInstance().resetSession();
        assertEquals("196609 0", code(response(10, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("{}"))));
        assertEquals(TalkSession.DISCONNECTED, NMGTalkSessionUnity.nmg_talkSession_getTalkSessionState());
    }

    @Test
    public void aChannelIsJoinedListedTalkedInAndLeft() throws Exception {
        assertEquals("65538 5002", code(response(20, "onJoined", () -> NMGChannelTalkUnity.nmg_channelTalk_join())));
        response(10, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("{\"nickname\":\"Ann\"}"));
        String room = response(20, "onJoined", () -> NMGChannelTalkUnity.nmg_channelTalk_join("{\"id\":\"trade\"}")).getJSONObject("ChannelTalkRoom").toString();
        asOther("session/connect", "profile", "{\"nickname\":\"Bob\"}");
        asOther("channel/join", "roomId", "trade");

        JSONObject sent = response(20, "onSent", () -> NMGChannelTalkUnity.nmg_channelTalk_sendMessage("{\"roomId\":\"trade\",\"message\":\"hello\"}"));
        assertEquals("Ann", sent.getJSONObject("ChannelTalkMessage").getJSONObject("profile").getString("nickname"));
        assertEquals("hello", unityMessage(20, "onReceivedChannelTalkMessage").getJSONObject("ChannelTalkMessage").getString("message"));
        assertEquals("hello", asOther("channel/send", "roomId", "trade", "message", "hi").getJSONArray("channelMessages").getJSONObject(0).getString("message"));
        JSONObject rooms = response(20, "onResponseJoinedChannelTalkRooms", NMGChannelTalkUnity::nmg_channelTalk_requestJoinedChannelTalkRooms);
        assertEquals("trade", rooms.getJSONArray("ChannelTalkRooms").getJSONObject(0).getString("id"));
        assertEquals("Bob hi", unityMessage(20, "onReceivedChannelTalkMessage").getJSONObject("ChannelTalkMessage").getJSONObject("profile").getString("nickname")
                + " " + unityMessage(20, "onReceivedChannelTalkMessage").getJSONObject("ChannelTalkMessage").getString("message"));

        assertEquals("0 0", code(response(20, "onLeaved", () -> NMGChannelTalkUnity.nmg_channelTalk_leave(room))));
        assertEquals("65538 5001", code(response(20, "onSent", () -> NMGChannelTalkUnity.nmg_channelTalk_sendMessage("{\"roomId\":\"trade\",\"message\":\"bye\"}"))));
        assertEquals("196610 0", code(response(20, "onLeaved", () -> NMGChannelTalkUnity.nmg_channelTalk_leave("trade"))));
        String first = response(20, "onJoined", () -> NMGChannelTalkUnity.nmg_channelTalk_join()).getJSONObject("ChannelTalkRoom").getString("id");
        assertEquals("trade", first);
    }
}
