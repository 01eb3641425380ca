package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.rav.RavenWithZalvovanS;

import net.zalvovan.crash.CrashReporter;
import net.zalvovan.crash.impl.CrashReporter2;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServer;

/**
 * What the areas' tests share: the game server stand-in (started once per run), a fresh SDK
 * pointed at it, the game's launcher activity (or a plain activity) as the host, a created and
 * signed-in session, and waiting for asynchronous callbacks while idling Robolectric's (paused)
 * main looper. Call launch() (or setUp()) in each @Before.
 */
public class SdkTestSupport {
    public static final String GAME_CODE = "RAVEN";
    private static final long TIMEOUT_MILLIS = 10000;

    public static GameServer server() {
        return GameServer.get();
    }

    /**
     * Forgets every SDK singleton and Unity message, sets the game code and the zone (the
     * stand-in's URL), and returns a started activity that is also Unity's current activity.
     */
    public static Activity setUp() {
        reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /**
     * As setUp(), with the game's launcher activity as the host: started (created, started,
     * resumed) as the program starts it, and Unity's current activity.
     */
    public static RavenWithZalvovanS launch() {
        return launcher().get();
    }

    /** launch(), giving the launcher's controller, for tests that drive its lifecycle. */
    public static ActivityController<RavenWithZalvovanS> launcher() {
        reset();
        return Robolectric.buildActivity(RavenWithZalvovanS.class).setup();
    }

    private static void reset() {
        for (Class<?> singleton : new Class<?>[] {Session.class, SessionImpl.class, ConfigurationImpl.class, ActivityManager.class, ChannelManager.class, NetworkExtensionCache.class}) {
            try {
                java.lang.reflect.Field field = singleton.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            java.lang.reflect.Field crash = CrashReporter.class.getDeclaredField("reporter");
            crash.setAccessible(true);
            if (crash.get(null) != null)
                ((CrashReporter2) crash.get(null)).disable();
            crash.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        UnityPlayer.messages.clear();
        Configuration.setGameCode(GAME_CODE);
        Configuration.setZone(server().getUrl());
    }

    /** createSession on the activity, waiting until the gateway has answered. */
    public static Session createSession(Activity activity) {
        final AtomicReference<Result> result = new AtomicReference<Result>();
        assertTrue(Session.createSession(activity, new Session.CreateSessionListener() {
            @Override
            public void onComplete(Result r) {
                result.set(r);
            }
        }));
        assertTrue(String.valueOf(result), await(result).isSuccess());
        return Session.getInstance();
    }

    /** createSession, then signIn, waiting for both. */
    public static Session signIn(Activity activity) {
        Session session = createSession(activity);
        signIn(session);
        return session;
    }

    public static void signIn(Session session) {
        final AtomicReference<Result> result = new AtomicReference<Result>();
        session.signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result r) {
                result.set(r);
            }
        });
        assertEquals(0, await(result).getCode());
    }

    /** The message that the game object got for the handler number, once it has come. */
    public static org.json.JSONObject unityMessage(int handlerNum) {
        return unityMessage(handlerNum, null);
    }

    /** The last message for the handler number with this ResponseType (any, if null), once it has come. */
    public static org.json.JSONObject unityMessage(final int handlerNum, final String responseType) {
        final AtomicReference<org.json.JSONObject> found = new AtomicReference<org.json.JSONObject>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (UnityPlayer.messages) {
                    for (String[] m : UnityPlayer.messages) {
                        if (!m[2].startsWith("{"))
                            continue;
                        org.json.JSONObject json = new org.json.JSONObject(m[2]);
                        if (json.getInt("handlerNum") == handlerNum && (responseType == null || responseType.equals(json.optString("ResponseType"))))
                            found.set(json);
                    }
                }
                return found.get() != null;
            }
        });
        return found.get();
    }

    /** Idles the main looper until the reference is set, and returns its value. */
    public static <T> T await(final AtomicReference<T> reference) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reference.get() != null;
            }
        });
        return reference.get();
    }

    /** Idles the main looper until the condition holds (failing after ten seconds). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
