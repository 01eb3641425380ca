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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.TalkRoutes;

/** Talk, its invitations, the talk session and channel talk through their bridges; another player of the game acts by its own requests. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    private Session session;
    private String other;
    private String otherToken;

    @Before
    public void setUp() throws Exception {
        session = SdkTestSupport.signIn(SdkTestSupport.launch());
        other = session.getPlayerID();
        otherToken = session.getGameToken();
        session.resetSession();
        SdkTestSupport.signIn(session);
        NMGTalkUnity.nmg_talk_setTalkListener(10);
        NMGTalkInviteUnity.nmg_invite_setInviteListener(20);
        NMGTalkSessionUnity.nmg_talkSession_setTalkSessionListener(30);
        NMGChannelTalkUnity.nmg_channelTalk_setChannelTalkListener(40);
    }

    /** The other player's request to the talk server (key, value, ...), as its own game makes it. */
    private JSONObject asOther(String action, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerId", other);
        params.put("gameToken", otherToken);
        for (int i = 0; i < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        AtomicReference<String> body = new AtomicReference<String>();
        new HttpAsyncTask(SessionImpl.getInstance().getUrl("talkUrl") + "/" + action, "POST").execute(params, (r, data) -> body.set(data));
        return new JSONObject(await(body));
    }

    /** Makes the bridge call and answers the game object's message of that response type. */
    private static JSONObject response(int handlerNum, String responseType, Runnable call) {
        UnityPlayer.messages.clear();
        call.run();
        return unityMessage(handlerNum, responseType);
    }

    private static String room(JSONObject message) throws Exception {
        return message.getJSONObject("TalkRoom").toString();
    }

    private static String code(JSONObject message) throws Exception {
        return message.getJSONObject("result").getInt("code") + " " + message.getJSONObject("result").getInt("detailCode");
    }

    /** The states that onChangedState told since the last call. */
    private static String states() throws Exception {
        List<Integer> states = new ArrayList<Integer>();
        for (String[] message : UnityPlayer.messages) {
            JSONObject json = new JSONObject(message[2].startsWith("{") ? message[2] : "{}");
            if (json.optString("ResponseType").equals("onChangedState"))
                states.add(json.getInt("State"));
        }
        return states.toString();
    }

    @Test
    public void roomMembersMessagesHistoryDetailsAndLeaving() throws Exception {
        String room = room(response(10, "onJoined", () -> NMGTalkUnity.nmg_talk_join("{\"name\":\"Raid\"}")));
        String roomId = new JSONObject(room).getString("id");
        JSONObject joined = response(10, "onJoined", () -> NMGTalkUnity.nmg_talk_joinMember("[\"" + other + "\"]", room));
        assertEquals(2, joined.getJSONObject("TalkRoom").getJSONArray("members").length());
        JSONObject sent = response(10, "onSent", () -> NMGTalkUnity.nmg_talk_sendMessage("{\"roomId\":\"" + roomId + "\",\"message\":\"hello\"}"));
        long sentAt = sent.getJSONObject("TalkMessage").getLong("timestamp");
        assertEquals("hello", asOther("send", "roomId", roomId, "message", "hi").getJSONArray("events").getJSONObject(0).getJSONObject("message").getString("message"));

        JSONObject history = response(10, "onResponseTalkMessages", () -> NMGTalkUnity.nmg_talk_requestTalkMessages(room, sentAt + 1, 10));
        assertEquals("hi", history.getJSONArray("TalkMessages").getJSONObject(0).getString("message"));
        assertEquals(1, history.getJSONArray("TalkMessages").length());
        assertEquals(other, unityMessage(10, "onReceivedTalkMessage").getJSONObject("TalkMessage").getString("senderId"));
        JSONObject rooms = response(10, "onResponseJoinedTalkRooms", () -> NMGTalkUnity.nmg_talk_requestJoinedTalkRooms(1));
        assertEquals(roomId, rooms.getJSONArray("TalkRooms").getJSONObject(0).getString("id"));
        TalkRoutes.notice(SdkTestSupport.GAME_CODE, "Maintenance at 5");
        asOther("leave", "roomId", roomId);
        asOther("join", "roomId", roomId);
        JSONObject details = response(10, "onResponseTalkRoomDetails", () -> NMGTalkUnity.nmg_talk_requestTalkRoomDetails(room));
        assertEquals(2, details.getJSONObject("TalkRoom").getJSONArray("members").length());
        assertEquals(other + " " + other + " Maintenance at 5", unityMessage(10, "onReceivedLeaved").getJSONObject("TalkMessage").getString("senderId") + " "
                + unityMessage(10, "onReceivedJoined").getJSONObject("TalkMessage").getString("senderId") + " "
                + unityMessage(10, "onReceivedNoticeMessage").getJSONObject("NoticeMessage").getString("message"));

        assertEquals(0, response(10, "onLeaved", () -> NMGTalkUnity.nmg_talk_leave(room)).getJSONObject("result").getInt("code"));
        assertEquals("leaved", asOther("room", "roomId", roomId).getJSONArray("events").getJSONObject(0).getString("type"));
        JSONObject refused = response(10, "onResponseTalkRoomDetails", () -> NMGTalkUnity.nmg_talk_requestTalkRoomDetails(room));
        assertEquals(65538 + " " + 5001, refused.getJSONObject("result").getInt("code") + " " + refused.getJSONObject("result").getInt("detailCode"));
        assertEquals("en", NMGTalkUnity.nmg_talk_getISO2LanguageCode());
    }

    @Test
    public void invitationsBothWaysThenNotSignedIn() throws Exception {
        String room = room(response(10, "onJoined", () -> NMGTalkUnity.nmg_talk_join("{\"name\":\"Raid\"}")));
        String roomId = new JSONObject(room).getString("id");
        JSONObject invited = response(20, "onInvited", () -> NMGTalkInviteUnity.nmg_invite_invite(room, "[\"" + other + "\",\"nobody\"]", "{\"message\":\"come\"}"));
        assertEquals("[\"nobody\"]", invited.getJSONArray("idList").toString());
        JSONObject answer = asOther("respond", "roomId", roomId, "accept", "true", "message", "on my way");
        assertEquals("invite come", answer.getJSONArray("events").getJSONObject(0).getString("type") + " "
                + answer.getJSONArray("events").getJSONObject(0).getJSONObject("message").getString("message"));
        response(10, "onResponseJoinedTalkRooms", () -> NMGTalkUnity.nmg_talk_requestJoinedTalkRooms());
        JSONObject responded = unityMessage(20, "onReceivedRespond");
        assertEquals("true on my way", responded.getBoolean("Accept") + " " + responded.getJSONObject("TalkMessage").getString("message"));

        String otherRoom = asOther("join", "roomId", "", "name", "Guild").getJSONObject("room").getString("id");
        asOther("invite", "roomId", otherRoom, "ids", "[\"" + session.getPlayerID() + "\"]", "message", "join us");
        JSONObject declined = response(20, "onResponded", () -> NMGTalkInviteUnity.nmg_invite_respond(otherRoom, false, "{\"message\":\"later\"}"));
        assertEquals(0, declined.getJSONObject("result").getInt("code"));
        assertEquals(otherRoom, unityMessage(20, "onReceivedInvite").getJSONObject("TalkMessage").getString("roomId"));
        assertEquals(false, asOther("rooms", "maxCount", "0").getJSONArray("events").getJSONObject(0).getBoolean("accept"));

        session.resetSession();
        JSONObject notSignedIn = response(10, "onResponseJoinedTalkRooms", () -> NMGTalkUnity.nmg_talk_requestJoinedTalkRooms());
        assertEquals(196609, notSignedIn.getJSONObject("result").getInt("code"));
    }

    @Test
    public void aSessionConnectsWithItsProfileChangesStateAndDisconnects() throws Exception {
        JSONObject connected = response(30, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("{\"nickname\":\"Ann\"}"));
        assertEquals("0 0", code(connected));
        assertEquals("[1, 2]", states());
        assertEquals(TalkSession.CONNECTED, NMGTalkSessionUnity.nmg_talkSession_getTalkSessionState());
        assertEquals("0 0", code(response(30, "onDisconnected", NMGTalkSessionUnity::nmg_talkSession_disconnect)));
        assertEquals("[0]", states());

        assertEquals("65538 5002", code(response(30, "onDisconnected", NMGTalkSessionUnity::nmg_talkSession_disconnect)));
        assertEquals("196610 0", code(response(30, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("nickname"))));
        response(30, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("{\"nickname\":\"Ann\"}"));
        assertEquals("0 0", code(response(30, "onDisconnected", NMGSessionUnity::nmg_session_resetSession)));
        assertEquals("[0]", states());
        assertEquals("196609 0", code(response(30, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("{}"))));
        assertEquals(TalkSession.DISCONNECTED, NMGTalkSessionUnity.nmg_talkSession_getTalkSessionState());
    }

    @Test
    public void aChannelIsJoinedListedTalkedInAndLeft() throws Exception {
        assertEquals("65538 5002", code(response(40, "onJoined", () -> NMGChannelTalkUnity.nmg_channelTalk_join())));
        response(30, "onConnected", () -> NMGTalkSessionUnity.nmg_talkSession_connect("{\"nickname\":\"Ann\"}"));
        String room = response(40, "onJoined", () -> NMGChannelTalkUnity.nmg_channelTalk_join("{\"id\":\"trade\"}")).getJSONObject("ChannelTalkRoom").toString();
        asOther("session/connect", "profile", "{\"nickname\":\"Bob\"}");
        asOther("channel/join", "roomId", "trade");

        JSONObject sent = response(40, "onSent", () -> NMGChannelTalkUnity.nmg_channelTalk_sendMessage("{\"roomId\":\"trade\",\"message\":\"hello\"}"));
        assertEquals("Ann", sent.getJSONObject("ChannelTalkMessage").getJSONObject("profile").getString("nickname"));
        assertEquals("hello", unityMessage(40, "onReceivedChannelTalkMessage").getJSONObject("ChannelTalkMessage").getString("message"));
        assertEquals("hello", asOther("channel/send", "roomId", "trade", "message", "hi").getJSONArray("channelMessages").getJSONObject(0).getString("message"));
        JSONObject rooms = response(40, "onResponseJoinedChannelTalkRooms", NMGChannelTalkUnity::nmg_channelTalk_requestJoinedChannelTalkRooms);
        assertEquals("trade", rooms.getJSONArray("ChannelTalkRooms").getJSONObject(0).getString("id"));
        assertEquals("Bob hi", unityMessage(40, "onReceivedChannelTalkMessage").getJSONObject("ChannelTalkMessage").getJSONObject("profile").getString("nickname")
                + " " + unityMessage(40, "onReceivedChannelTalkMessage").getJSONObject("ChannelTalkMessage").getString("message"));

        assertEquals("0 0", code(response(40, "onLeaved", () -> NMGChannelTalkUnity.nmg_channelTalk_leave(room))));
        assertEquals("65538 5001", code(response(40, "onSent", () -> NMGChannelTalkUnity.nmg_channelTalk_sendMessage("{\"roomId\":\"trade\",\"message\":\"bye\"}"))));
        assertEquals("196610 0", code(response(40, "onLeaved", () -> NMGChannelTalkUnity.nmg_channelTalk_leave("trade"))));
        String first = response(40, "onJoined", () -> NMGChannelTalkUnity.nmg_channelTalk_join()).getJSONObject("ChannelTalkRoom").getString("id");
        assertEquals("trade", first);
    }
}
