package com.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.setUp();
    }

    @Test
    public void createSessionThenSignInGivesPlayerAndToken() {
        assertNull(Session.getInstance());
        Session session = SdkTestSupport.signIn(activity);
        String playerID = session.getPlayerID();
        assertEquals(16, playerID.length());
        assertFalse(session.getGameToken().isEmpty());

        // The same device signs in as the same player with a new token; after a reset, as a new one.
        String token = session.getGameToken();
        SdkTestSupport.signIn(session);
        assertEquals(playerID, session.getPlayerID());
        assertNotEquals(token, session.getGameToken());
        session.resetSession();
        assertNull(session.getGameToken());
        SdkTestSupport.signIn(session);
        assertNotEquals(playerID, session.getPlayerID());
    }

    @Test
    public void otpMovesThisDeviceToTheIssuingPlayer() {
        Session session = SdkTestSupport.signIn(activity);
        String issuer = session.getPlayerID();
        final AtomicReference<String> otp = new AtomicReference<String>();
        final AtomicReference<List<Session.OTPAuthenticationHistory>> history = new AtomicReference<List<Session.OTPAuthenticationHistory>>();
        session.issueOTP(new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result result, String code, List<Session.OTPAuthenticationHistory> list) {
                history.set(list);
                otp.set(code);
            }
        });
        assertEquals(Session.OTP_LENGTH, await(otp).length());
        assertTrue(history.get().isEmpty());

        // Another device (a reset gives a new device key) looks the code up, then copies that player.
        session.resetSession();
        SdkTestSupport.signIn(session);
        String copier = session.getPlayerID();
        final AtomicReference<Session.OTPInfo> info = new AtomicReference<Session.OTPInfo>();
        session.requestOTPInfo(otp.get(), new Session.RequestOTPInfoListener() {
            @Override
            public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput restrict) {
                info.set(otpInfo);
            }
        });
        assertEquals(issuer, await(info).getPlayerID());

        final AtomicReference<Result> copied = new AtomicReference<Result>();
        session.copyPlayerIDWithOTP(otp.get(), new Session.CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(Result result, Session.RestrictOTPInput restrict) {
                copied.set(result);
            }
        });
        assertTrue(await(copied).isSuccess());
        assertEquals(issuer, session.getPlayerID());

        // The issuer's next OTP lists the copy; the used code is gone.
        otp.set(null);
        session.issueOTP(new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result result, String code, List<Session.OTPAuthenticationHistory> list) {
                history.set(list);
                otp.set(code);
            }
        });
        await(otp);
        assertEquals(copier, history.get().get(0).getPlayerID());
        assertEquals(SdkTestSupport.GAME_CODE, history.get().get(0).getGameCode());
    }

    @Test
    public void wrongOtpCountsFailuresUntilTheServerLocksEntry() {
        Session session = SdkTestSupport.signIn(activity);
        for (int attempt = 1; attempt <= 6; attempt++) {
            final AtomicReference<Result> result = new AtomicReference<Result>();
            final AtomicReference<Session.RestrictOTPInput> restrict = new AtomicReference<Session.RestrictOTPInput>();
            session.copyPlayerIDWithOTP("00000000", new Session.CopyPlayerIDWithOTPListener() {
                @Override
                public void onCopy(Result r, Session.RestrictOTPInput input) {
                    restrict.set(input);
                    result.set(r);
                }
            });
            assertEquals(65538, await(result).getCode());
            assertEquals(Math.min(attempt, 5), restrict.get().getFailCount());
            assertEquals(attempt >= 5, !restrict.get().getRetryDateTime().isEmpty());
            assertEquals(attempt > 5 ? 2002 : 2001, result.get().getDetailCode());
        }
    }

    @Test
    public void cipherKeysComeFromTheServer() {
        assertNull(SdkTestSupport.createSession(activity).getCipherData(CipherType.RC4_40));
        Session session = Session.getInstance();
        SdkTestSupport.signIn(session);
        Cipher rc4 = session.getCipherData(CipherType.RC4_40);
        Cipher aes = session.getCipherData(CipherType.AES_128_CBC);
        assertEquals(5, rc4.getSecretKey().length());
        assertEquals(16, aes.getSecretKey().length());
        assertEquals(16, aes.getAESInitialVector().length());
    }

    @Test
    public void sessionDataAndWorld() {
        Session session = SdkTestSupport.signIn(activity);
        assertEquals("US", session.getCountryCode());
        assertEquals("US", session.getJoinedCountryCode());
        assertEquals("GLOBAL", session.getRegion());
        assertEquals("127.0.0.1", session.getIPAddress());
        assertTrue(SessionImpl.getInstance().getUrl("authUrl").startsWith(SdkTestSupport.server().getUrl()));
        session.setWorld("world-7");
        assertEquals("world-7", session.getWorld());
        session.removeWorld();
        assertNull(session.getWorld());
    }

    @Test
    public void platformLogWaitsForTheSessionThenReachesTheServer() {
        java.util.Map<String, Object> data = new java.util.HashMap<String, Object>();
        data.put("kitName", "Core");
        com.zalvovan.core.LogImpl.getInstance().sendPlatformLog(6, 1, data);
        final int before = SdkTestSupport.server().logs.size();
        SdkTestSupport.createSession(activity);
        // The kits send their own logs on createSession; this one is the log whose kit is Core.
        final AtomicReference<org.json.JSONObject> sent = new AtomicReference<org.json.JSONObject>();
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<org.json.JSONObject> logs = SdkTestSupport.server().logs;
                for (int i = before; i < logs.size(); i++)
                    if ("Core".equals(logs.get(i).optJSONObject("data") == null ? null : logs.get(i).optJSONObject("data").optString("kitName")))
                        sent.set(logs.get(i));
                return sent.get() != null;
            }
        });
        org.json.JSONObject log = sent.get();
        assertEquals(6, log.optInt("logId"));
        assertEquals(SdkTestSupport.GAME_CODE, log.optString("gameCode"));
        assertEquals("Core", log.optJSONObject("data").optString("kitName"));
    }

    @Test
    public void createSessionChecksActivityAndConfiguration() {
        final AtomicReference<Result> result = new AtomicReference<Result>();
        Session.CreateSessionListener listener = new Session.CreateSessionListener() {
            @Override
            public void onComplete(Result r) {
                result.set(r);
            }
        };
        assertFalse(Session.createSession(null, listener));
        assertEquals(196610, result.get().getCode());
        Configuration.setGameCode("");
        assertFalse(Session.createSession(activity, listener));
        assertEquals("GameCode is empty", result.get().getMessage());
        assertNull(Session.getInstance());
    }

    @Test
    public void signedInCallsNeedASignInAndAnOtp() {
        Session session = SdkTestSupport.createSession(activity);
        final AtomicReference<Result> result = new AtomicReference<Result>();
        session.issueOTP(new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result r, String otp, List<Session.OTPAuthenticationHistory> list) {
                result.set(r);
            }
        });
        assertEquals(196609, result.get().getCode());
        SdkTestSupport.signIn(session);
        session.requestOTPInfo("", new Session.RequestOTPInfoListener() {
            @Override
            public void onReceived(Result r, Session.OTPInfo info, Session.RestrictOTPInput restrict) {
                result.set(r);
            }
        });
        assertEquals(196610, result.get().getCode());
    }

    @Test
    public void unknownChannelsAreRefused() {
        Session session = SdkTestSupport.signIn(activity);
        final AtomicReference<Result> result = new AtomicReference<Result>();
        final AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        session.connectToChannel("Twitter", new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result r, List<Session.ChannelConnectOption> list) {
                options.set(list);
                result.set(r);
            }
        });
        assertEquals(196610, result.get().getCode());
        assertTrue(options.get().isEmpty());
        session.disconnectFromChannel(null, new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result r) {
                result.set(r);
            }
        });
        assertEquals("Unknown channel : null", result.get().getMessage());
        assertNull(session.getChannelID("Naver"));
        assertEquals("{}", session.getConnectedChannelsByAuthServer());
    }

    @Test
    public void unreachableGatewayFailsSignInAndLeavesTheSessionUninitialized() {
        Configuration.setZone("http://127.0.0.1:1");
        assertTrue(Session.createSession(activity));
        final AtomicReference<Result> result = new AtomicReference<Result>();
        Session.getInstance().signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result r) {
                result.set(r);
            }
        });
        assertEquals(65537, await(result).getCode());
        assertEquals(SessionStatus.NONE, SessionImpl.getInstance().getStatus());
    }
}
