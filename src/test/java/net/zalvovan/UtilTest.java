package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.provider.Settings;

import com.zalvovan.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Activity activity;
    private TimeZone timeZone;

    @Before
    public void setUp() {
        activity = SdkTestSupport.setUp();
        timeZone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void deviceKeyIsTheAndroidIdOnceASessionIsCreated() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertNull(Util.getNMDeviceKey());
        assertNull(com.zalvovan.Util.getNMDeviceKey());
        com.zalvovan.Session.createSession(activity);
        assertEquals("a1b2c3d4e5f60718", Util.getNMDeviceKey());
        assertEquals("a1b2c3d4e5f60718", com.zalvovan.Util.getNMDeviceKey());
    }

    @Test
    public void timeZoneIsTheOffsetFromUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        assertEquals("+09:00", Util.getTimeZone());
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        assertEquals(TimeZone.getDefault().inDaylightTime(new java.util.Date()) ? "-02:30" : "-03:30", com.zalvovan.Util.getTimeZone());
    }
}
