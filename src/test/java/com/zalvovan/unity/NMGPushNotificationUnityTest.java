package com.zalvovan.unity;

import static com.zalvovan.unity.NMGPushNotificationUnity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.Session;
import com.zalvovan.push.impl.PushDataManager;
import com.zalvovan.pushnotification.LocalPushNotification;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import gameserver.PushRoutes;

@RunWith(RobolectricTestRunner.class)
public class NMGPushNotificationUnityTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
    }

    private static JSONObject message(int handlerNum) {
        return SdkTestSupport.unityMessage(handlerNum);
    }

    private void signIn(boolean autoRegister) throws Exception {
        NMGSessionUnity.nmg_session_createSession("Game", 100);
        assertEquals(0, message(100).getJSONObject("result").getInt("code"));
        if (!autoRegister)
            nmg_pushnotification_disableAutoRegister();
        NMGSessionUnity.nmg_session_signIn(101);
        assertEquals(0, message(101).getJSONObject("result").getInt("code"));
    }

    /** Notice, Game and NightNotice as getAllowPushNotification answers them. */
    private static String allowTypes(int handlerNum) throws Exception {
        nmg_pushnotification_getAllowPushNotification(handlerNum);
        JSONObject allow = message(handlerNum).getJSONObject("AllowTypes");
        return allow.getInt("Notice") + " " + allow.getInt("Game") + " " + allow.getInt("NightNotice");
    }

    @Test
    public void registrationCarriesTheTermsFlagAndAllowSettingsRoundTrip() throws Exception {
        signIn(false);
        String playerID = Session.getInstance().getPlayerID();
        assertFalse(nmg_pushnotification_isRegistered());
        new PushDataManager(activity).savePushAllowFlag(playerID, 1000110);
        nmg_pushnotification_registerForRemoteNotification(1);
        assertEquals(0, message(1).getJSONObject("result").getInt("code"));
        assertTrue(nmg_pushnotification_isRegistered());
        assertEquals(PushRoutes.registrations.get(playerID).getString("pushToken"), pushmessaging.PushMessaging.getToken(activity));

        assertEquals("1 1 2", allowTypes(2));
        nmg_pushnotification_setAllowPushNotification("{\"Notice\":2,\"Game\":0,\"NightNotice\":1}", 3);
        assertEquals(0, message(3).getJSONObject("result").getInt("code"));
        assertEquals("2 1 1", allowTypes(4));

        nmg_pushnotification_setEnabledForegroundGameNotification(false);
        nmg_pushnotification_setEnabledForegroundNoticeNotification(false);
        nmg_localpushnotification_setEnabledForegroundLocalNotification(false);
        assertFalse(nmg_pushnotification_enabledForegroundGameNotification() || nmg_pushnotification_enabledForegroundNoticeNotification()
                || nmg_localpushnotification_enabledForegroundLocalNotification());
    }

    @Test
    public void signInRegistersTheDevice() throws Exception {
        signIn(true);
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nmg_pushnotification_isRegistered();
            }
        });
    }

    @Test
    public void localNotificationFromPayload() {
        SdkTestSupport.createSession(activity);
        int id = nmg_localpushnotification_setLocalNotification(60, 3, "{\"title\":\"Raid\",\"body\":\"The raid starts\",\"data\":{\"raid\":\"7\"}}");
        assertTrue(id > 0);
        assertTrue(nmg_localpushnotification_cancelLocalNotification(id));
        assertFalse(nmg_localpushnotification_cancelLocalNotification(id));
        assertEquals(-5, nmg_localpushnotification_setLocalNotification(60, 3, "{\"title\":\"no body\"}"));
        assertEquals(LocalPushNotification.INVALID_GROUP_ID, nmg_localpushnotification_setLocalNotification(60, 0, "{\"body\":\"b\"}"));
        nmg_localpushnotification_setLocalNotification(60, 3, "{\"body\":\"b\"}");
        assertTrue(nmg_localpushnotification_cancelAllLocalNotifications());
        assertTrue(((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
    }

    @Test
    public void permissionIsAskedOnTheActivityAndItsAnswerSent() throws Exception {
        SdkTestSupport.createSession(activity);
        assertEquals(PackageManager.PERMISSION_DENIED, nmg_pushnotification_getCurrentNotificationPermissionCode());
        nmg_pushnotification_requestNotificationPermission(5);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(PackageManager.PERMISSION_GRANTED, message(5).getInt("permissionResultCode"));

        nmg_pushnotification_openAppNotificationSettings();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }
}
