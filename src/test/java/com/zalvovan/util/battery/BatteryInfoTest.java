package com.zalvovan.util.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {
    private Activity activity;
    private com.zalvovan.util.battery.plugin.unity.BatteryInfo unity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        unity = new com.zalvovan.util.battery.plugin.unity.BatteryInfo();
        unity.setCallback("Game");
    }

    private void battery(Integer status, Integer level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (status != null) intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        if (level != null) {
            intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
            intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        }
        activity.sendStickyBroadcast(intent);
    }

    private List<String> sent() {
        List<String> list = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages) list.add(m[0] + "." + m[1] + ":" + m[2]);
        return list;
    }

    @Test
    public void checkingReportsStatusAndLevelToGameObject() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 57);
        unity.startCheck();
        assertTrue(unity.isChecking());
        unity.getAllInfoAsync();
        // A power broadcast reaches the manifest's receiver, which reports again.
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(activity.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Game.OnGetBatteryStatusAsText:2", "Game.OnGetBatteryLevelAsText:0.57",
                "Game.OnGetBatteryStatusAsText:2", "Game.OnGetBatteryLevelAsText:0.57"), sent());
    }

    @Test
    public void platformStatusesMapOntoConstantsAndMissingExtrasAreUnknown() {
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, null);
        assertEquals(Constants.BATTERY_STATUS_UNPLUGGED, unity.getBatteryStatus());
        assertEquals(-1f, unity.getBatteryLevel(), 0f);
        battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 100);
        assertEquals(Constants.BATTERY_STATUS_UNPLUGGED, unity.getBatteryStatus());
        assertEquals(1f, unity.getBatteryLevel(), 0f);
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        assertEquals(Constants.BATTERY_STATUS_FULL, unity.getBatteryStatus());
        battery(null, 5);
        assertEquals(Constants.BATTERY_STATUS_UNKNOWN, unity.getBatteryStatus());
    }

    @Test
    public void asyncRequestsAreDroppedWhileNotChecking() {
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        unity.startCheck();
        unity.stopCheck();
        unity.getBatteryStatusAsync();
        unity.getBatteryLevelAsync();
        unity.getAllInfoAsync();
        assertEquals(List.of(), sent());
    }
}
