package com.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Activity activity;
    private String naverUser;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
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

    @Test
    public void disconnectRemovesTheLinkAndCancelKeepsIt() {
        Session session = SdkTestSupport.signIn(activity);
        String playerA = session.getPlayerID();
        AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        assertEquals(0, connect(session, "Naver", options).getCode());
        final AtomicReference<Result> disconnected = new AtomicReference<Result>();
        Session.DisconnectFromChannelListener listener = new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result r) {
                disconnected.set(r);
            }
        };
        session.disconnectFromChannel("Naver", listener);
        assertEquals(0, await(disconnected).getCode());
        assertNull(naverKeyOf(playerA));
        assertNull(session.getChannelID("Naver"));
        assertNull(OAuthLogin.getInstance().getAccessToken(activity));
        disconnected.set(null);
        session.disconnectFromChannel("Naver", listener);
        assertEquals(196610, await(disconnected).getCode());

        // Linked again; on a new device another player gets the options and cancels.
        assertEquals(0, connect(session, "Naver", options).getCode());
        assertEquals(naverUser, naverKeyOf(playerA));
        session.resetSession();
        SdkTestSupport.signIn(session);
        assertEquals(0, connect(session, "Naver", options).getCode());
        Session.ChannelConnectOption cancel = options.get().get(2);
        assertEquals(Session.ChannelConnectOptionType.Cancel, cancel.getType());
        assertEquals("Canceled", select(session, cancel).getMessage());
        assertNull(OAuthLogin.getInstance().getAccessToken(activity));
        assertEquals(naverUser, naverKeyOf(playerA));
    }

    @Test
    public void aCancelledNaverLoginAnswersUserCancel() {
        Session session = SdkTestSupport.signIn(activity);
        OAuthLogin.user = null;
        AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        assertEquals(131073, connect(session, "Naver", options).getCode());
        assertTrue(options.get().isEmpty());
        assertNull(session.getChannelID("Naver"));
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
