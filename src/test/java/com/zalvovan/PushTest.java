package com.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.zalvovan.Push.AllowPushNotification;
import com.zalvovan.pushnotification.LocalNotificationJobService;
import com.zalvovan.pushnotification.LocalPushNotification;
import com.zalvovan.pushnotification.PushNotificationPayload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gameserver.PushRoutes;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Activity activity;
    private NotificationManager notifications;
    private JobScheduler jobs;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** The system runs the local notification's job when its time comes. */
    private void runJob(int id) {
        Robolectric.buildService(LocalNotificationJobService.class).create().get()
                .onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null));
    }

    private String postedText(int id) {
        return shadowOf(shadowOf(notifications).getNotification(id)).getContentText().toString();
    }

    @Test
    public void localNotificationIsPostedWhenItsTimeComesAndCanBeCancelled() {
        SdkTestSupport.createSession(activity);
        int id = Push.setLocalNotification(60, "Energy is full", 7, null, Collections.<String, Object>singletonMap("reward", "gem"));
        JobInfo job = jobs.getPendingJob(id);
        assertEquals(60000, job.getMinLatencyMillis());
        assertEquals(LocalNotificationJobService.class.getName(), job.getService().getClassName());
        runJob(id);
        assertEquals("Energy is full", postedText(id));
        assertEquals("gem", shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent().getStringExtra("reward"));

        int cancelled = Push.setLocalNotification(30, "later", 7, null, null);
        assertTrue(cancelled > id);
        assertTrue(Push.cancelLocalNotification(cancelled));
        assertNull(jobs.getPendingJob(cancelled));
        assertFalse(Push.cancelLocalNotification(cancelled));

        Push.deleteAllNotification();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void idTurnedOffIsNotPostedAndListed() {
        SdkTestSupport.createSession(activity);
        final AtomicReference<Result> set = new AtomicReference<Result>();
        Push.setUseLocalPushNotification(false, 4, new Push.SetUsePushNotificationListener() {
            @Override
            public void onSet(Result result) {
                set.set(result);
            }
        });
        assertTrue(await(set).isSuccess());
        int off = Push.setLocalNotification(10, "off", 4, null, null);
        int on = Push.setLocalNotification(10, "on", 5, null, null);
        runJob(off);
        runJob(on);
        assertNull(shadowOf(notifications).getNotification(off));
        assertEquals("on", postedText(on));

        final AtomicReference<List<Push.UsePush>> list = new AtomicReference<List<Push.UsePush>>();
        Push.getUseLocalPushNotificationList(new Push.GetUsePushNotificationListListener() {
            @Override
            public void onGet(Result result, List<Push.UsePush> usePushList) {
                list.set(usePushList);
            }
        });
        assertEquals("[UsePush{notificationID=4, isUse=false}]", await(list).toString());
    }

    @Test
    public void rangeChecksFail() {
        com.zalvovan.core.ActivityManager.getInstance().setActivity(null);
        assertEquals(-1, Push.setLocalNotification(60, "no activity", 1, null, null));
        SdkTestSupport.createSession(activity);
        assertEquals(-1, Push.setLocalNotification(0, "m", 1, null, null));
        assertEquals(-1, Push.setLocalNotification(Push.MAX_SEC + 1, "m", 1, null, null));
        assertEquals(-1, Push.setLocalNotification(60, "", 1, null, null));
        assertEquals(-1, Push.setLocalNotification(60, "m", 0, null, null));
        assertFalse(Push.cancelLocalNotification(0));
        assertTrue(Push.setLocalNotification(Push.MAX_SEC, "m", 1, null, null) > 0);

        PushNotificationPayload payload = new PushNotificationPayload(null, "m", null, new org.json.JSONObject());
        assertEquals(LocalPushNotification.INVALID_SECONDS, LocalPushNotification.INSTANCE.setLocalNotification(activity, 0, 1, payload));
        assertEquals(LocalPushNotification.INVALID_GROUP_ID, LocalPushNotification.INSTANCE.setLocalNotification(activity, 1, 0, payload));
        assertEquals(LocalPushNotification.INVALID_PAYLOAD, LocalPushNotification.INSTANCE.setLocalNotification(activity, 1, 1,
                new PushNotificationPayload(null, "", null, new org.json.JSONObject())));
    }

    @Test
    public void belowApi26AnAlarmPostsItWithItsIcon() {
        SdkTestSupport.createSession(activity);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        int id = Push.setLocalNotification(60, "alarm", 2, "sym_def_app_icon", null);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("alarm", postedText(id));
        assertFalse(Push.cancelLocalNotification(id));
    }

    @Test
    public void notPostedInTheForegroundWhenTurnedOff() {
        SdkTestSupport.createSession(activity);
        LocalPushNotification.INSTANCE.setEnabledForegroundLocalNotification(activity, false);
        int id = Push.setLocalNotification(60, "hidden", 1, null, null);
        runJob(id);
        assertNull(shadowOf(notifications).getNotification(id));
    }

    @Test
    public void sendPushAndAllowSettingsOnTheServer() {
        String me = SdkTestSupport.signIn(activity).getPlayerID();
        final AtomicReference<Result> sent = new AtomicReference<Result>();
        Push.sendPushNotification("Come back", 3, Arrays.asList(me, "nobody"), new Push.SendPushNotificationListener() {
            @Override
            public void onSend(Result result) {
                sent.set(result);
            }
        });
        assertTrue(await(sent).isSuccess());
        assertEquals("{\"from\":\"" + me + "\",\"message\":\"Come back\",\"extras\":{\"notificationID\":3}}", PushRoutes.inboxes.get(me).get(0).toString());

        final AtomicReference<Result> set = new AtomicReference<Result>();
        Push.setAllowPushNotification(AllowPushNotification.ON, AllowPushNotification.OFF, AllowPushNotification.NONE, new Push.SetAllowPushNotificationListener() {
            @Override
            public void onSet(Result result) {
                set.set(result);
            }
        });
        assertTrue(await(set).isSuccess());
        final AtomicReference<String> allow = new AtomicReference<String>();
        Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
            @Override
            public void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
                allow.set(result.getCode() + " " + notice + " " + game + " " + nightNotice);
            }
        });
        assertEquals("0 ON OFF NONE", await(allow));

        final AtomicReference<Result> setWorlds = new AtomicReference<Result>();
        Push.setWorldsAllowPushNotification(Arrays.asList(new Push.WorldAllowPushNotification("w1", AllowPushNotification.OFF, AllowPushNotification.ON, AllowPushNotification.ON)),
                new Push.SetWorldsAllowPushNotificationListener() {
                    @Override
                    public void onSet(Result result) {
                        setWorlds.set(result);
                    }
                });
        assertTrue(await(setWorlds).isSuccess());
        final AtomicReference<List<Push.WorldAllowPushNotification>> worlds = new AtomicReference<List<Push.WorldAllowPushNotification>>();
        Push.getWorldsAllowPushNotification(new Push.GetWorldsAllowPushNotificationListener() {
            @Override
            public void onGet(Result result, List<Push.WorldAllowPushNotification> list) {
                worlds.set(list);
            }
        });
        assertEquals("[WorldAllowPushNotification{worldID=w1, notice=OFF, game=ON, nightNotice=ON}]", await(worlds).toString());
    }

    @Test
    public void notSignedInIsNotAuthenticated() {
        SdkTestSupport.createSession(activity);
        final AtomicReference<Result> sent = new AtomicReference<Result>();
        Push.sendPushNotification("m", Arrays.asList("p"), new Push.SendPushNotificationListener() {
            @Override
            public void onSend(Result result) {
                sent.set(result);
            }
        });
        assertEquals(-109001, await(sent).getDetailCode());
        final AtomicReference<Result> got = new AtomicReference<Result>();
        Push.getWorldsAllowPushNotification(new Push.GetWorldsAllowPushNotificationListener() {
            @Override
            public void onGet(Result result, List<Push.WorldAllowPushNotification> list) {
                assertTrue(list.isEmpty());
                got.set(result);
            }
        });
        assertEquals("Not authenticated", await(got).getMessage());
        assertEquals(196609, got.get().getCode());
    }
}
