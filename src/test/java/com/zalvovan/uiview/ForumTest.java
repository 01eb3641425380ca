package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.unityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.ForumUIView;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.unity.NMGForumUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.ForumRoutes;

/** The forum through its bridge, from the launcher, signed in on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest extends WebKitTestSupport {
    @Before
    public void launch() {
        activity = SdkTestSupport.launch();
        UnityPlayer.messages.clear();
        NMGSessionUnity.nmg_session_createSession("Game", 1);
        unityMessage(1);
        NMGSessionUnity.nmg_session_signIn(2);
        unityMessage(2);
    }

    /** Makes the bridge call (handler 9) and answers the game object's message. */
    private static JSONObject call(Runnable call) {
        UnityPlayer.messages.clear();
        call.run();
        return unityMessage(9);
    }

    private static String code(JSONObject message) throws Exception {
        return message.getJSONObject("result").getInt("code") + " " + message.getJSONObject("result").getInt("detailCode");
    }

    private String page(int handlerNum) throws Exception {
        assertEquals(0, unityMessage(handlerNum).getInt("uiviewState"));
        return shadowOf(webView(shown(CommonWebViewDialog.class), "nm_common_webview_webview")).getLastLoadedUrl();
    }

    @Test
    public void theOfficialAndAGuildsCommunityShowWithTheForumsConfiguration() throws Exception {
        String forumUrl = SessionImpl.getInstance().getUrl("forumUrl");
        int gameOrientation = activity.getRequestedOrientation();
        NMGForumUnity.nmg_forum_setViewConfiguration("{\"useTitleBar\":false}");
        NMGForumUnity.nmg_forum_showForumWebView(10);
        assertEquals(forumUrl + "/official?gameCode=RAVEN", page(10));
        assertEquals(View.GONE, view(shown(CommonWebViewDialog.class), "nm_common_webview_titlebar").getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        ForumUIView.getInstance().close();
        assertEquals(1, unityMessage(10).getInt("uiviewState"));
        assertEquals(gameOrientation, activity.getRequestedOrientation());

        NMGForumUnity.nmg_forum_setViewConfiguration(NMGForumUnity.nmg_forum_getDefaultValue());
        NMGForumUnity.nmg_forum_showForumWebViewWithGuildId("g 1", 11);
        assertEquals(forumUrl + "/guild?gameCode=RAVEN&guildId=g%201", page(11));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        CommonWebViewDialog guild = shown(CommonWebViewDialog.class);
        guild.onBackPressed();
        assertFalse(guild.isShowing());
        assertEquals(1, unityMessage(11).getInt("uiviewState"));

        NMGForumUnity.nmg_forum_showForumWebViewWithGuildId("", 12);
        assertEquals(2, unityMessage(12).getInt("uiviewState"));
        Session.getInstance().resetSession();
        NMGForumUnity.nmg_forum_showForumWebView(13);
        assertEquals(2, unityMessage(13).getInt("uiviewState"));
    }

    @Test
    public void eachGuildCallAnswersFromTheCommunityServer() throws Exception {
        JSONObject none = call(() -> NMGForumUnity.nmg_forum_requestGamePlayer(9));
        assertEquals("65538 4001 null", code(none) + " " + none.get("player"));
        assertEquals("0 0", code(call(() -> NMGForumUnity.nmg_forum_createGamePlayer("{\"nickname\":\"Ann\"}", 9))));
        assertEquals("65538 4002", code(call(() -> NMGForumUnity.nmg_forum_createGamePlayer("{\"nickname\":\"Ann\"}", 9))));
        call(() -> NMGForumUnity.nmg_forum_updateGamePlayer("{\"nickname\":\"Anna\"}", 9));
        assertEquals("Anna", call(() -> NMGForumUnity.nmg_forum_requestGamePlayer(9)).getJSONObject("player").getString("nickname"));

        call(() -> NMGForumUnity.nmg_forum_createGameCharacter("{\"characterId\":\"c1\",\"name\":\"Knight\"}", 9));
        assertEquals("65538 4004", code(call(() -> NMGForumUnity.nmg_forum_createGameCharacter("{\"characterId\":\"c1\"}", 9))));
        call(() -> NMGForumUnity.nmg_forum_createGameCharacter("{\"characterId\":\"c2\"}", 9));
        call(() -> NMGForumUnity.nmg_forum_updateGameCharacter("{\"characterId\":\"c2\",\"level\":5}", 9));
        assertEquals(5, call(() -> NMGForumUnity.nmg_forum_requestGameCharacter("c2", 9)).getJSONObject("character").getInt("level"));
        assertEquals(false, call(() -> NMGForumUnity.nmg_forum_checkGuildExistence("g1", 9)).getBoolean("isGuild"));
        assertEquals("65538 4003", code(call(() -> NMGForumUnity.nmg_forum_createGuild("{\"guildId\":\"g1\",\"masterCharacterId\":\"c9\"}", 9))));
        assertEquals("0 0", code(call(() -> NMGForumUnity.nmg_forum_createGuild("{\"guildId\":\"g1\",\"name\":\"Lions\",\"masterCharacterId\":\"c1\"}", 9))));
        assertEquals(true, call(() -> NMGForumUnity.nmg_forum_checkGuildExistence("g1", 9)).getBoolean("isGuild"));
        assertEquals("0 0", code(call(() -> NMGForumUnity.nmg_forum_updateGuild("{\"guildId\":\"g1\",\"name\":\"Lions II\"}", 9))));

        assertEquals("0 0", code(call(() -> NMGForumUnity.nmg_forum_createGuildMember("{\"characterId\":\"c2\",\"guildId\":\"g1\"}", 2, 9))));
        JSONObject article = call(() -> NMGForumUnity.nmg_forum_createGuildArticle("g1", "{\"characterId\":\"c2\",\"title\":\"Hi\"}", 9));
        assertEquals("0 0", code(article));
        JSONObject news = call(() -> NMGForumUnity.nmg_forum_isNews(1, "c1", 9));
        assertEquals("1 false", news.getInt("count") + " " + news.getBoolean("isNews"));
        news = call(() -> NMGForumUnity.nmg_forum_isNews(1, "c2", 9));
        assertEquals("0 true", news.getInt("count") + " " + news.getBoolean("isNews"));
        assertEquals(0, call(() -> NMGForumUnity.nmg_forum_isNews(1, "c1", 9)).getInt("count"));
        ForumRoutes.postOfficial("RAVEN", "Update notes");
        assertEquals(1, call(() -> NMGForumUnity.nmg_forum_isNews(0, "c1", 9)).getInt("count"));

        assertEquals("0 0", code(call(() -> NMGForumUnity.nmg_forum_withdrawGuildMember("g1", "c2", 1, 9))));
        assertEquals("65538 4008", code(call(() -> NMGForumUnity.nmg_forum_createGuildArticle("g1", "{\"characterId\":\"c2\",\"title\":\"Again\"}", 9))));
        call(() -> NMGForumUnity.nmg_forum_deleteGameCharacter("c2", 9));
        JSONObject deleted = call(() -> NMGForumUnity.nmg_forum_requestGameCharacter("c2", 9));
        assertEquals("65538 4003 null", code(deleted) + " " + deleted.get("character"));
        assertEquals("65538 4007", code(call(() -> NMGForumUnity.nmg_forum_closeGuild("g1", "c2", 9))));
        assertEquals("0 0", code(call(() -> NMGForumUnity.nmg_forum_closeGuild("g1", "c1", 9))));
        assertEquals(false, call(() -> NMGForumUnity.nmg_forum_checkGuildExistence("g1", 9)).getBoolean("isGuild"));

        assertEquals("65538 4009", code(call(() -> NMGForumUnity.nmg_forum_officialCafeId(9))));
        ForumRoutes.openCafe("RAVEN", "cafe-1");
        assertEquals("cafe-1", call(() -> NMGForumUnity.nmg_forum_officialCafeId(9)).getString("cafeId"));
        Session.getInstance().resetSession();
        assertEquals("196609 0", code(call(() -> NMGForumUnity.nmg_forum_officialCafeId(9))));
    }
}
