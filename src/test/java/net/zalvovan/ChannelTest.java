package net.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nhn.android.naverlogin.OAuthLogin;
import com.zalvovan.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Session session;

    @Before
    public void setUp() {
        SdkTestSupport.signIn(SdkTestSupport.launch());
        OAuthLogin.user = "N" + UUID.randomUUID().toString().substring(0, 8);
        session = Session.getInstance();
    }

    private List<Session.ChannelConnectOption> connect() {
        final AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        session.connectToChannel(Channel.Naver, new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> list) {
                assertEquals(0, result.getCode());
                options.set(list);
            }
        });
        return await(options);
    }

    @Test
    public void connectSelectAndChannelSignInThroughTheFacade() {
        assertTrue(connect().isEmpty());
        assertEquals(OAuthLogin.user, session.getChannelID(Channel.Naver));
        String linkedPlayer = session.getPlayerID();
        session.resetSession();
        SdkTestSupport.signIn(com.zalvovan.Session.getInstance());
        List<Session.ChannelConnectOption> options = connect();
        assertEquals(Channel.Naver, options.get(0).getChannel());
        assertEquals(Session.ChannelConnectOptionType.LoadChannelConnection, options.get(0).getType());
        assertEquals(linkedPlayer, options.get(0).getPlayerID());

        final AtomicReference<Result> selected = new AtomicReference<Result>();
        session.selectChannelConnectOption(options.get(1), new Session.SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(Result result) {
                selected.set(result);
            }
        });
        assertEquals(0, await(selected).getCode());
        assertNotEquals(linkedPlayer, session.getPlayerID());
        assertEquals("{\"naverKey\":\"" + OAuthLogin.user + "\"}", SdkTestSupport.server().players.get(session.getPlayerID()).channels.toString());

        final AtomicReference<Channel> signedIn = new AtomicReference<Channel>();
        session.setChannelSignInListener(new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result result, Channel channel) {
                signedIn.set(channel);
            }
        });
        SdkTestSupport.signIn(com.zalvovan.Session.getInstance());
        assertEquals(Channel.Naver, await(signedIn));
    }
}
