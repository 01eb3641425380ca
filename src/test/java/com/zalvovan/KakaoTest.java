package com.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static com.zalvovan.SdkTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zalvovan.unity.NMGKakaov1Unity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
    private Activity activity;
    private String me;
    private String pal;
    private String quiet;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
        com.kakao.api.Kakao.user = me = com.kakao.api.Kakao.addAccount(null, "Me", false);
        pal = com.kakao.api.Kakao.addAccount(me, "Pal", false);
        com.kakao.api.Kakao.appUsers.add(pal);
        quiet = com.kakao.api.Kakao.addAccount(me, "Quiet", true);
    }

    static Result connect(Session session, String channel) {
        AtomicReference<Result> result = new AtomicReference<Result>();
        session.connectToChannel(channel, (r, options) -> result.set(r));
        return await(result);
    }

    /** A player of the game on another device, linked to the channel user. */
    public static GameServer.Player linkedPlayer(String idKey, String channelID) throws Exception {
        GameServer.Player player = new GameServer.Player(UUID.randomUUID().toString(), SdkTestSupport.GAME_CODE);
        player.channels.put(idKey, channelID);
        SdkTestSupport.server().players.put(player.playerId, player);
        return player;
    }

    @Test
    public void bridgeAnswersProfileFriendsMessagesStoryAndUnregister() throws Exception {
        Session session = SdkTestSupport.signIn(activity);
        assertEquals(0, connect(session, "Kakao").getCode());
        GameServer.Player friend = linkedPlayer("kakaoTalkKey", pal);
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        NMGKakaov1Unity.nmg_kakao_requestMyProfile(1);
        JSONObject profile = unityMessage(1).getJSONObject("kakaoProfile");
        assertEquals(me, profile.getString("kakaoId"));
        assertEquals(session.getPlayerID(), profile.getString("playerId"));
        NMGKakaov1Unity.nmg_kakao_requestFriends(2);
        JSONObject friends = unityMessage(2);
        assertEquals(friend.playerId, friends.getJSONArray("appFriendProfileList").getJSONObject(0).getString("playerId"));
        assertEquals(quiet, friends.getJSONArray("nonAppFriendProfileList").getJSONObject(0).getString("kakaoId"));

        int sent = com.kakao.api.Kakao.messages.size();
        NMGKakaov1Unity.nmg_kakao_sendMessage(pal, "T1", "game://gift", "{\"level\":\"3\"}", 3);
        NMGKakaov1Unity.nmg_kakao_sendMessageWithBitmap(pal, "T2", image.getPath(), null, null, 4);
        NMGKakaov1Unity.nmg_kakao_postStory(image.getPath(), "Cleared", "game://story", 5);
        for (int handler = 3; handler <= 5; handler++)
            assertEquals(0, unityMessage(handler).getJSONObject("result").getInt("code"));
        List<JSONObject> messages = com.kakao.api.Kakao.messages.subList(sent, sent + 2);
        assertEquals("3 false", messages.get(0).getJSONObject("metaInfo").getString("level") + " " + messages.get(0).getBoolean("image"));
        assertEquals("T2 true", messages.get(1).getString("templateId") + " " + messages.get(1).getBoolean("image"));
        JSONObject story = com.kakao.api.Kakao.stories.get(com.kakao.api.Kakao.stories.size() - 1);
        assertEquals(me + " Cleared", story.getString("user") + " " + story.getString("message"));

        NMGKakaov1Unity.nmg_kakao_unregister(6);
        assertEquals(0, unityMessage(6).getJSONObject("result").getInt("code"));
        assertNull(session.getChannelID("Kakao"));
        assertFalse(SdkTestSupport.server().players.get(session.getPlayerID()).channels.has("kakaoTalkKey"));
        assertFalse(com.kakao.api.Kakao.appUsers.contains(me));
    }

    @Test
    public void facadeNeedsTheChannelThenReachesTheVersion1CallsAndTheirRefusals() throws Exception {
        Session session = SdkTestSupport.signIn(activity);
        com.kakao.api.Kakao.user = null;
        assertEquals(131073, connect(session, "Kakao").getCode());
        com.kakao.api.Kakao.user = pal;
        linkedPlayer("kakaoTalkKey", pal);
        assertEquals(0, connect(session, "Kakao").getCode());
        AtomicReference<net.zalvovan.Result> notConnected = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.Kakao.requestMyProfile((r, profile) -> notConnected.set(profile == null ? r : null));
        assertEquals(196609, await(notConnected).getCode());
        com.kakao.api.Kakao.user = me;
        assertEquals(0, connect(session, "Kakao").getCode());

        AtomicReference<List<net.zalvovan.Kakao.KakaoProfile>> others = new AtomicReference<List<net.zalvovan.Kakao.KakaoProfile>>();
        net.zalvovan.Kakao.requestFriends((r, appFriends, buddies) -> others.set(appFriends.size() == 1 ? buddies : null));
        assertEquals("Quiet true", await(others).get(0).getNickname() + " " + others.get().get(0).getMessageBlocked());

        net.zalvovan.Kakao.KakaoProfile receiver = new net.zalvovan.Kakao.KakaoProfile();
        receiver.setKakaoID(pal);
        AtomicReference<net.zalvovan.Result> sent = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.Kakao.sendMessage(receiver, "T1", "game://gift", Collections.singletonMap("level", "3"), sent::set);
        assertEquals(0, await(sent).getCode());
        AtomicReference<Result> refused = new AtomicReference<Result>();
        Kakao.sendMessage(new Kakao.KakaoProfile(new JSONObject().put("user_id", Long.parseLong(quiet))), "T1", null, null, refused::set);
        assertEquals(65538 + " " + 403, await(refused).getCode() + " " + refused.get().getDetailCode());
        AtomicReference<net.zalvovan.Result> noImage = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.Kakao.postStory(null, "Cleared", null, noImage::set);
        assertEquals(65538, await(noImage).getCode());
    }
}
