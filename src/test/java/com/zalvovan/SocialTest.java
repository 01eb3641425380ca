package com.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static com.zalvovan.SdkTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.nhn.android.naverlogin.OAuthLogin;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.User;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.unity.NMGGoogleUnity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.SocialRoutes;

/** Google games, Twitter, the SDK's own account and the Naver profile. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private Activity activity;
    private Session session;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
        session = SdkTestSupport.signIn(activity);
    }

    @Test
    public void googleGamesAuthenticateWithThePlusScopeThenProfileAndFriends() throws Exception {
        Players.currentPlayer = new Player("g-me", "Me", "https://google.example/me.png");
        Players.connectedPlayers.clear();
        Players.connectedPlayers.add(new Player("g-pal", "Pal", null));
        Players.invitablePlayers.clear();
        Players.invitablePlayers.add(new Player("g-new", "New", null));
        NMGGoogleUnity.nmg_google_requestMyProfile(1);
        assertEquals(196609, unityMessage(1).getJSONObject("result").getInt("code"));

        NMGGoogleUnity.nmg_google_setAddPlusScope(true);
        NMGGoogleUnity.nmg_google_authenticate(2);
        assertEquals(0, unityMessage(2).getJSONObject("result").getInt("code"));
        assertTrue(GooglePlus.getGoogleAPIClient().scopes.toString().contains("plus.login"));
        NMGGoogleUnity.nmg_google_requestMyProfile(3);
        JSONObject profile = unityMessage(3).getJSONObject("googleProfile");
        assertEquals("g-me " + session.getPlayerID(), profile.getString("googleId") + " " + profile.getString("playerId"));
        NMGGoogleUnity.nmg_google_requestFriends(4);
        JSONObject friends = unityMessage(4);
        assertEquals("g-pal", friends.getJSONArray("appFriendProfileList").getJSONObject(0).getString("googleId"));
        assertEquals("g-new", friends.getJSONArray("nonAppFriendProfileList").getJSONObject(0).getString("googleId"));

        AtomicReference<List<net.zalvovan.GooglePlus.GooglePlusProfile>> appFriends = new AtomicReference<List<net.zalvovan.GooglePlus.GooglePlusProfile>>();
        net.zalvovan.GooglePlus.requestFriends((r, app, others) -> appFriends.set(app));
        assertEquals("Pal", await(appFriends).get(0).getNickname());

        // Authenticating again disconnects the client it replaces; a call made before the last one
        // has connected is answered too.
        GoogleApiClient replaced = GooglePlus.getGoogleAPIClient();
        NMGGoogleUnity.nmg_google_authenticate(5);
        NMGGoogleUnity.nmg_google_authenticate(6);
        assertEquals(0, unityMessage(5).getJSONObject("result").getInt("code"));
        assertEquals(0, unityMessage(6).getJSONObject("result").getInt("code"));
        assertFalse(replaced.isConnected());

        // A sign-in that ends while the friends load is told as a failure, not as no friends.
        AtomicReference<net.zalvovan.Result> failed = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.GooglePlus.requestFriends((r, app, others) -> failed.set(r));
        GooglePlus.getGoogleAPIClient().disconnect();
        assertEquals(65538, await(failed).getCode());
    }

    @Test
    public void twitterProfileOfTheSignedInUserElseNotConnected() {
        TwitterCore.user = new User(77L, "Bird", "https://twitter.example/77.png", "bird");
        AtomicReference<net.zalvovan.Twitter.TwitterProfile> profile = new AtomicReference<net.zalvovan.Twitter.TwitterProfile>();
        net.zalvovan.Twitter.requestMyProfile((r, p) -> profile.set(p));
        assertEquals("77 bird " + session.getPlayerID(), await(profile).getTwitterID() + " " + profile.get().getFormattedScreenName() + " " + profile.get().getPlayerID());

        TwitterCore.user = null;
        AtomicReference<net.zalvovan.Result> notConnected = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.Twitter.requestMyProfile((r, p) -> notConnected.set(p == null ? r : null));
        assertEquals(196609, await(notConnected).getCode());
    }

    @Test
    public void everyZalvovanProfileAndFriendsOfTheLinkedAccountElseNotConnected() throws Exception {
        AtomicReference<net.zalvovan.Result> notConnected = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.EveryZalvovan.requestMyProfile((r, p) -> notConnected.set(r));
        assertEquals(65538 + " " + 4004, await(notConnected).getCode() + " " + notConnected.get().getDetailCode());

        String me = SocialRoutes.account("Me", null);
        String pal = SocialRoutes.account("Pal", me);
        SocialRoutes.account("Stranger", me);
        SdkTestSupport.server().players.get(session.getPlayerID()).channels.put("emailIdKey", me);
        String palPlayer = KakaoTest.linkedPlayer("emailIdKey", pal).playerId;
        AtomicReference<net.zalvovan.EveryZalvovan.EveryZalvovanProfile> profile = new AtomicReference<net.zalvovan.EveryZalvovan.EveryZalvovanProfile>();
        net.zalvovan.EveryZalvovan.requestMyProfile((r, p) -> profile.set(p));
        assertEquals(me + " Hi, I am Me", await(profile).getEveryZalvovanID() + " " + profile.get().getStatusMessage());
        AtomicReference<String> friends = new AtomicReference<String>();
        net.zalvovan.EveryZalvovan.requestFriends((r, app, others) ->
                friends.set(app.get(0).getPlayerID() + " " + app.get(0).getNickname() + " " + others.get(0).getNickname()));
        assertEquals(palPlayer + " Pal Stranger", await(friends));
    }

    private static Naver.NaverProfile naverProfile(AtomicReference<Result> result) {
        AtomicReference<Naver.NaverProfile> profile = new AtomicReference<Naver.NaverProfile>();
        Naver.requestMyProfile((r, p) -> {
            result.set(r);
            profile.set(p);
        });
        await(result);
        return profile.get();
    }

    @Test
    public void aNaverProfileWithoutTheTagsTheUserDidNotShareStillReads() {
        Naver.NaverProfile profile = new Naver.NaverProfile("<data><result><resultcode>00</resultcode></result>"
                + "<response><id>N1</id><nickname>Nick</nickname></response></data>");
        assertEquals("00 N1 Nick null null OTHER", profile.getResultCode() + " " + profile.getNaverID() + " " + profile.getNickname()
                + " " + profile.getEmail() + " " + profile.getProfileImageURL() + " " + profile.getGender());
    }

    @Test
    public void naverProfileFromTheServiceRefreshingAnExpiredTokenElseNotConnected() {
        OAuthLogin.user = "N" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(0, KakaoTest.connect(session, "Naver").getCode());
        String token = ChannelDataManager.getChannelToken(activity, "Naver");
        activity.getSharedPreferences("NaverLogin.StandIn", 0).edit().putLong("expiresAt", 0).commit();

        AtomicReference<Result> result = new AtomicReference<Result>();
        Naver.NaverProfile profile = naverProfile(result);
        assertEquals(0, result.get().getCode());
        assertEquals(OAuthLogin.user + " " + session.getPlayerID(), profile.getNaverID() + " " + profile.getPlayerID());
        assertNotEquals(token, ChannelDataManager.getChannelToken(activity, "Naver"));

        AtomicReference<Result> disconnected = new AtomicReference<Result>();
        session.disconnectFromChannel("Naver", disconnected::set);
        assertEquals(0, await(disconnected).getCode());
        AtomicReference<Result> notConnected = new AtomicReference<Result>();
        assertNull(naverProfile(notConnected));
        assertEquals(196609, notConnected.get().getCode());

        assertEquals(0, KakaoTest.connect(session, "Naver").getCode());
        session.resetSession();
        SdkTestSupport.signIn(session);
        notConnected.set(null);
        assertNull(naverProfile(notConnected));
        assertEquals(196609, notConnected.get().getCode());
    }
}
