package com.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nhn.android.naverlogin.OAuthLogin;
import com.zalvovan.core.ActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Activity activity;
    private String naverUser;

    @Before
    public void setUp() {
        activity = SdkTestSupport.setUp();
        OAuthLogin.user = naverUser = "N" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** connectToChannel's answer: the result, with the options in options. */
    private static Result connect(Session session, String channel, final AtomicReference<List<Session.ChannelConnectOption>> options) {
        final AtomicReference<Result> result = new AtomicReference<Result>();
        session.connectToChannel(channel, new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result r, List<Session.ChannelConnectOption> list) {
                options.set(list);
                result.set(r);
            }
        });
        return await(result);
    }

    private static Result select(Session session, Session.ChannelConnectOption option) {
        final AtomicReference<Result> result = new AtomicReference<Result>();
        session.selectChannelConnectOption(option, new Session.SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(Result r) {
                result.set(r);
            }
        });
        return await(result);
    }

    private static String naverKeyOf(String playerID) {
        return SdkTestSupport.server().players.get(playerID).channels.optString("naverKey", null);
    }

    /** Player A links the Naver user; on a new device player B gets the options and loads A. */
    private List<Session.ChannelConnectOption> linkThenConnectAsAnotherPlayer(Session session) {
        AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        assertEquals(0, connect(session, "Naver", options).getCode());
        assertTrue(options.get().isEmpty());
        assertEquals(naverUser, session.getChannelID("Naver"));
        assertEquals(naverUser, naverKeyOf(session.getPlayerID()));
        session.resetSession();
        SdkTestSupport.signIn(session);
        assertEquals(0, connect(session, "Naver", options).getCode());
        return options.get();
    }

    @Test
    public void naverConnectLinksThenAnotherPlayerChoosesToLoadIt() {
        Session session = SdkTestSupport.signIn(activity);
        String playerA = session.getPlayerID();
        List<Session.ChannelConnectOption> options = linkThenConnectAsAnotherPlayer(session);
        String playerB = session.getPlayerID();
        assertNotEquals(playerA, playerB);
        assertEquals(3, options.size());
        assertEquals(Session.ChannelConnectOptionType.LoadChannelConnection, options.get(0).getType());
        assertEquals(playerA, options.get(0).getPlayerID());
        assertEquals(playerB, options.get(1).getPlayerID());
        assertEquals(Session.ChannelConnectOptionType.Cancel, options.get(2).getType());

        assertEquals(0, select(session, options.get(0)).getCode());
        assertEquals(playerA, session.getPlayerID());
        assertEquals("{\"naverKey\":\"" + naverUser + "\"}", session.getConnectedChannelsByAuthServer());
    }

    @Test
    public void cancelKeepsTheLinkUpdateMovesItDisconnectRemovesIt() {
        Session session = SdkTestSupport.signIn(activity);
        String playerA = session.getPlayerID();
        List<Session.ChannelConnectOption> options = linkThenConnectAsAnotherPlayer(session);
        Result canceled = select(session, options.get(2));
        assertEquals("Canceled", canceled.getMessage());
        assertNull(OAuthLogin.getInstance().getAccessToken(activity));
        assertEquals(naverUser, naverKeyOf(playerA));

        AtomicReference<List<Session.ChannelConnectOption>> again = new AtomicReference<List<Session.ChannelConnectOption>>();
        assertEquals(0, connect(session, "Naver", again).getCode());
        assertEquals(0, select(session, again.get().get(1)).getCode());
        assertNull(naverKeyOf(playerA));
        assertEquals(naverUser, naverKeyOf(session.getPlayerID()));

        final AtomicReference<Result> disconnected = new AtomicReference<Result>();
        Session.DisconnectFromChannelListener listener = new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result r) {
                disconnected.set(r);
            }
        };
        session.disconnectFromChannel("Naver", listener);
        assertEquals(0, await(disconnected).getCode());
        assertNull(naverKeyOf(session.getPlayerID()));
        assertNull(session.getChannelID("Naver"));
        disconnected.set(null);
        session.disconnectFromChannel("Naver", listener);
        assertEquals(196610, await(disconnected).getCode());
    }

    @Test
    public void sessionStartSignsTheChannelInAgainAndACancelledLoginAnswersUserCancel() {
        Session session = SdkTestSupport.signIn(activity);
        AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        assertEquals(0, connect(session, "Naver", options).getCode());
        final AtomicReference<String> channel = new AtomicReference<String>();
        session.setChannelSignInListener(new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result result, String channelName) {
                channel.set(result.getCode() + " " + channelName);
            }
        });
        SdkTestSupport.signIn(session);
        assertEquals("0 Naver", await(channel));

        OAuthLogin.user = null;
        assertEquals(131073, connect(session, "Naver", options).getCode());
        assertTrue(options.get().isEmpty());
    }

    @Test
    public void loginActivityHostsTheChannelSignInUntilItCloses() {
        Session session = SdkTestSupport.signIn(activity);
        ActivityController<net.zalvovan.LoginActivity> login = Robolectric.buildActivity(net.zalvovan.LoginActivity.class).setup();
        assertEquals(login.get(), ActivityManager.getInstance().getActivity());
        AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        assertEquals(0, connect(session, "Naver", options).getCode());
        assertEquals(naverUser, naverKeyOf(session.getPlayerID()));
        login.pause().stop().destroy();
        assertEquals(activity, ActivityManager.getInstance().getActivity());
    }
}
