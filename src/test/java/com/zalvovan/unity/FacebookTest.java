package com.zalvovan.unity;

import static com.zalvovan.SdkTestSupport.await;
import static com.zalvovan.SdkTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.KakaoTest;
import com.zalvovan.Result;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.unity.facebook.FacebookImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Facebook through its bridge and facade; the Unity Facebook plug-in's sign-in is played here. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private Activity activity;
    private Session session;
    private String me;
    private String pal;
    private String newcomer;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
        session = SdkTestSupport.signIn(activity);
        me = GraphRequest.addAccount(null, "Me");
        pal = GraphRequest.addAccount(me, "Pal");
        GraphRequest.appUsers.add(pal);
        newcomer = GraphRequest.addAccount(me, "Newcomer");
    }

    /** Connects the Facebook channel as the user, the Unity plug-in logging in and answering FacebookImpl. */
    private void connect(String user) {
        GraphRequest.user = user;
        AtomicReference<Result> connected = new AtomicReference<Result>();
        session.connectToChannel("Facebook", (r, options) -> connected.set(r));
        SdkTestSupport.await(() -> {
            synchronized (UnityPlayer.messages) {
                return UnityPlayer.messages.stream().anyMatch(m -> m[0].equals("NMFBGameObject") && m[1].equals("SignIn"));
            }
        });
        LoginManager.getInstance().logIn(activity, Collections.singletonList("public_profile"), token -> {
            try {
                FacebookImpl.getInstance().onSignIn(new JSONObject().put("result", new JSONObject().put("domain", "Facebook").put("code", 0)
                        .put("message", "ok")).put("userID", user).put("token", token).toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, await(connected).getCode());
        UnityPlayer.messages.clear();
    }

    private static int code(int handlerNum) throws Exception {
        return unityMessage(handlerNum).getJSONObject("result").getInt("code");
    }

    @Test
    public void bridgeAnswersProfileFriendsInvitePostsAndPermissions() throws Exception {
        connect(me);
        String palPlayer = KakaoTest.linkedPlayer("facebookKey", pal).playerId;
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        NMGFacebookUnity.nmg_facebook_requestMyProfile(1);
        JSONObject profile = unityMessage(1).getJSONObject("facebookProfile");
        assertEquals(me + " " + session.getPlayerID(), profile.getString("facebookId") + " " + profile.getString("playerId"));
        NMGFacebookUnity.nmg_facebook_requestFriends(2);
        JSONObject friend = unityMessage(2).getJSONArray("facebookProfileList").getJSONObject(0);
        assertEquals(pal + " " + palPlayer, friend.getString("facebookId") + " " + friend.getString("playerId"));
        NMGFacebookUnity.nmg_facebook_inviteFriends("Come and play", "Raven", 3);
        assertEquals(new JSONArray().put(newcomer).toString(), unityMessage(3).getJSONArray("facebookIdList").toString());

        NMGFacebookUnity.nmg_facebook_postPhoto("Cleared", image.getPath(), 4);
        assertEquals(65538 + " " + 403, code(4) + " " + unityMessage(4).getJSONObject("result").getInt("detailCode"));
        NMGFacebookUnity.nmg_facebook_addPermissions("[\"publish_actions\"]");
        await(() -> GraphRequest.granted.get(me).contains("publish_actions"));
        NMGFacebookUnity.nmg_facebook_postPhoto("Cleared", image.getPath(), 5);
        NMGFacebookUnity.nmg_facebook_postStatusUpdateWithMessage("Level up", "Raven", null, "https://raven.example", null, "Level 3", 6);
        NMGFacebookUnity.nmg_facebook_postStatusUpdate("Raven", null, "https://raven.example", null, "Level 4", "{\"ref\":\"level\"}", 7);
        assertEquals("0 0 0", code(5) + " " + code(6) + " " + code(7));
        List<JSONObject> posts = GraphRequest.posts.subList(GraphRequest.posts.size() - 3, GraphRequest.posts.size());
        assertEquals("me/photos Cleared image", posts.get(0).getString("path") + " " + posts.get(0).getString("message") + " " + posts.get(0).getString("image"));
        assertEquals("Level up Level 4 level", posts.get(1).getString("message") + " " + posts.get(2).getString("description") + " " + posts.get(2).getString("ref"));
    }

    @Test
    public void facadeInvitersOfTheInvitedUserAndDeletingThemElseNotConnected() throws Exception {
        AtomicReference<net.zalvovan.Result> notConnected = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.Facebook.requestInviters((r, inviters) -> notConnected.set(r));
        assertEquals(196609, await(notConnected).getCode());
        connect(me);
        String inviter = session.getPlayerID();
        AtomicReference<List<String>> invited = new AtomicReference<List<String>>();
        net.zalvovan.Facebook.inviteFriends("Come and play", "Raven", (r, ids) -> invited.set(r.isSuccess() ? ids : null));
        assertEquals(Collections.singletonList(newcomer), await(invited));

        session.resetSession();
        SdkTestSupport.signIn(session);
        connect(newcomer);
        AtomicReference<List<net.zalvovan.Facebook.FacebookProfile>> inviters = new AtomicReference<List<net.zalvovan.Facebook.FacebookProfile>>();
        net.zalvovan.Facebook.requestInviters((r, list) -> inviters.set(list));
        net.zalvovan.Facebook.FacebookProfile first = await(inviters).get(0);
        assertEquals(inviter + " " + me + " Me", first.getPlayerID() + " " + first.getFacebookID() + " " + first.getName());
        AtomicReference<net.zalvovan.Result> deleted = new AtomicReference<net.zalvovan.Result>();
        net.zalvovan.Facebook.deleteInviters(Collections.singletonList(inviter), deleted::set);
        assertEquals(0, await(deleted).getCode());
        inviters.set(null);
        net.zalvovan.Facebook.requestInviters((r, list) -> inviters.set(list));
        assertTrue(await(inviters).isEmpty());
    }
}
