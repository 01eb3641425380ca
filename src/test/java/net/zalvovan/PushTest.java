package net.zalvovan;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = SdkTestSupport.launch();
    }

    @Test
    public void facadeConvertsSettingsBothWays() {
        SdkTestSupport.signIn(activity);
        final AtomicReference<Result> set = new AtomicReference<Result>();
        Push.setAllowPushNotification(null, Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF, new Push.SetAllowPushNotificationListener() {
            @Override
            public void onSet(Result result) {
                set.set(result);
            }
        });
        assertTrue(await(set).isSuccess());
        final AtomicReference<String> allow = new AtomicReference<String>();
        Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
            @Override
            public void onGet(Result result, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
                allow.set(notice + " " + game + " " + nightNotice);
            }
        });
        assertEquals("NONE ON OFF", await(allow));

        final AtomicReference<Result> setWorlds = new AtomicReference<Result>();
        Push.setWorldsAllowPushNotification(Arrays.asList(new Push.WorldAllowPushNotification("w2", Push.AllowPushNotification.ON, null, Push.AllowPushNotification.OFF)),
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
        assertEquals("[WorldAllowPushNotification{worldID=w2, notice=ON, game=NONE, nightNotice=OFF}]", await(worlds).toString());

        final AtomicReference<List<Push.UsePush>> uses = new AtomicReference<List<Push.UsePush>>();
        Push.setUsePushNotification(false, 9, null);
        Push.getUsePushNotificationList(new Push.GetUsePushNotificationListListener() {
            @Override
            public void onGet(Result result, List<Push.UsePush> usePush) {
                uses.set(usePush);
            }
        });
        assertEquals("[UsePush{notificationID=9, isUse=false}]", await(uses).toString());
        int id = Push.setLocalNotification(5, "m", 9, null, null);
        assertTrue(Push.cancleLocalNotification(id));
    }
}
