package net.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.SdkTestSupport;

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

    private Session signIn() {
        assertNull(Session.getInstance());
        assertTrue(Session.createSession(activity));
        final AtomicReference<Result> result = new AtomicReference<Result>();
        final AtomicReference<List<Session.ChannelConnectOption>> options = new AtomicReference<List<Session.ChannelConnectOption>>();
        Session.getInstance().signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result r, List<Session.ChannelConnectOption> list) {
                options.set(list);
                result.set(r);
            }
        });
        assertTrue(await(result).isSuccess());
        assertTrue(options.get().isEmpty());
        return Session.getInstance();
    }

    @Test
    public void signInAndSessionDataThroughTheFacade() {
        Session session = signIn();
        assertEquals(com.zalvovan.Session.getInstance().getPlayerID(), session.getPlayerID());
        assertEquals(36, session.getGameToken().length());
        assertEquals("US", session.getCountryCode());
        assertEquals("US", session.getJoinedCountryCode());
        assertEquals("GLOBAL", session.getRegion());
        assertEquals("127.0.0.1", session.getIPAddress());
        session.setWorld("w1");
        assertEquals("w1", session.getWorld());
        session.removeWorld();
        assertNull(session.getWorld());
        session.resetSession();
        assertNull(session.getPlayerID());
    }

    @Test
    public void otpSettingsAndFailuresThroughTheFacade() {
        Session session = signIn();
        Session.OTP_LENGTH = 6;
        final AtomicReference<String> otp = new AtomicReference<String>();
        session.issueOTP(new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result result, String code, List<Session.OTPAuthenticationHistory> history) {
                otp.set(code);
            }
        });
        Session.OTP_LENGTH = 8;
        assertEquals(6, await(otp).length());

        final AtomicReference<Session.RestrictOTPInput> restrict = new AtomicReference<Session.RestrictOTPInput>();
        final AtomicReference<Session.OTPInfo> info = new AtomicReference<Session.OTPInfo>();
        session.requestOTPInfo("x" + otp.get(), new Session.RequestOTPInfoListener() {
            @Override
            public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput input) {
                info.set(otpInfo);
                restrict.set(input);
            }
        });
        assertEquals(1, await(restrict).getFailCount());
        assertNull(info.get().getPlayerID());
        restrict.set(null);
        session.requestOTPInfo(otp.get(), new Session.RequestOTPInfoListener() {
            @Override
            public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput input) {
                info.set(otpInfo);
                restrict.set(input);
            }
        });
        await(restrict);
        assertEquals(session.getPlayerID(), info.get().getPlayerID());
        assertTrue(info.get().getOTPAuthenticationHistoryList().isEmpty());
    }

    @Test
    public void cipherDataEncryptsAndDecryptsWithEachType() {
        Session session = signIn();
        for (CipherType type : CipherType.values()) {
            Cipher cipher = session.getCipherData(type);
            assertEquals(type, cipher.getCipherType());
            String encrypted = cipher.encrypt("hello, 세계");
            assertNotEquals("hello, 세계", encrypted);
            assertTrue(encrypted.matches("[0-9a-f]+"));
            assertEquals("hello, 세계", cipher.decrypt(encrypted));
        }
        // Another player's keys can't read it.
        String encrypted = session.getCipherData(CipherType.AES_128_CBC).encrypt("secret");
        session.resetSession();
        SdkTestSupport.signIn(com.zalvovan.Session.getInstance());
        Cipher other = session.getCipherData(CipherType.AES_128_CBC);
        try {
            assertNotEquals("secret", other.decrypt(encrypted));
        } catch (IllegalStateException failed) {
            // the usual case: the padding does not fit, and the failure is signalled
        }
        // Cut ciphertext fails with any key, rather than giving null as if it were read.
        assertThrows(IllegalStateException.class, () -> other.decrypt(encrypted.substring(2)));
    }

    @Test
    public void beforeSignInOtpIsRefusedAndNoCipherIsGiven() {
        assertTrue(Session.createSession(activity));
        final AtomicReference<Result> result = new AtomicReference<Result>();
        Session.getInstance().issueOTP(new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result r, String code, List<Session.OTPAuthenticationHistory> history) {
                result.set(r);
            }
        });
        assertEquals(196609, result.get().getCode());
        assertNull(Session.getInstance().getCipherData(null));
        assertNull(Session.getInstance().getCipherData(CipherType.RC4_40).getSecretKey());
    }
}
