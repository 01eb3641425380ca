package com.zalvovan.rav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.core.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RavenWithZalvovanSTest {
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    @Test
    public void launchSetsUpTheGameAndDestroyTearsItDown() {
        ActivityController<RavenWithZalvovanS> controller = SdkTestSupport.launcher();
        RavenWithZalvovanS activity = controller.get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, ActivityManager.getInstance().getActivity());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(application.hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
        assertTrue(NativeUtils.getInstance().isConnectedGooglePlay());
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("GameClient.NotifyConnectionResult(CONNECTION_SUCCESS)", last[0] + "." + last[1] + "(" + last[2] + ")");
        activity.sendBroadcast(new Intent(PURCHASES_UPDATED));
        shadowOf(Looper.getMainLooper()).idle();
        last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("SDKInterface.OnPromotionReceived()", last[0] + "." + last[1] + "(" + last[2] + ")");

        // Turning the device to landscape keeps the game's activity: it hands the change to the SDK itself.
        RuntimeEnvironment.setQualifiers("land");
        assertSame(activity, controller.configurationChange().get());

        controller.pause().stop().destroy();
        assertFalse(application.hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
        assertFalse(application.hasReceiverForIntent(new Intent(PURCHASES_UPDATED)));
        assertNull(UnityPlayer.currentActivity);
        assertNull(ActivityManager.getInstance().getActivity());
    }
}
