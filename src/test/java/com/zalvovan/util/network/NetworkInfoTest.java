package com.zalvovan.util.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest {
    private Activity activity;
    private com.zalvovan.util.network.plugin.unity.NetworkInfo unity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        unity = new com.zalvovan.util.network.plugin.unity.NetworkInfo();
        unity.setCallback("Game");
        unity.stopCheck();
    }

    private void network(int type, State state) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                state == State.CONNECTED ? DetailedState.CONNECTED : DetailedState.CONNECTING,
                type, 0, true, state));
    }

    private List<String> sent() {
        List<String> list = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages) list.add(m[1] + ":" + m[2]);
        return list;
    }

    @Test
    public void checkingReportsTypeConnectionAndWifiStrength() {
        network(ConnectivityManager.TYPE_WIFI, State.CONNECTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(-40);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        unity.startCheck();
        unity.getAllInfoAsync();
        assertEquals(List.of("OnGetNetworkTypeAsText:2", "OnGetNetworkConnectionAsText:3",
                "OnGetNetworkSignalStrengthAsText:1.0"), sent());
    }

    @Test
    public void typeAndConnectionFollowTheActiveNetwork() {
        network(-1, null);
        assertEquals(Constant.NETWORK_TYPE_UNKNOWN, unity.getNetworkType());
        assertEquals(Constant.NETWORK_CONNECTION_DISCONNECTED, unity.getNetworkConnection());
        network(ConnectivityManager.TYPE_MOBILE, State.CONNECTING);
        assertEquals(Constant.NETWORK_TYPE_MOBILE, unity.getNetworkType());
        assertEquals(Constant.NETWORK_CONNECTION_CONNECTING, unity.getNetworkConnection());
        network(ConnectivityManager.TYPE_ETHERNET, State.CONNECTED);
        assertEquals(Constant.NETWORK_TYPE_UNKNOWN, unity.getNetworkType());
    }

    @Test
    public void strengthIsMinusOneWithoutLocationPermissionAndAsyncNeedsChecking() {
        network(ConnectivityManager.TYPE_WIFI, State.CONNECTED);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(-1.0, unity.getNetworkSignalStrength(), 0.0);
        unity.getNetworkTypeAsync();
        unity.getNetworkConnectionAsync();
        unity.getNetworkSignalStrengthAsync();
        assertEquals(List.of(), sent());
        unity.startCheck();
        unity.getNetworkSignalStrengthAsync();
        assertEquals(List.of("OnGetNetworkSignalStrengthAsText:-1.0"), sent());
    }

    @Test
    public void mobileStrengthIsTheRegisteredCellsLevel() {
        network(ConnectivityManager.TYPE_MOBILE, State.CONNECTED);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // RSRP -100 dBm is level 2 of 0-4; the unregistered cell beside it is passed over
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(List.<CellInfo>of(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build()).build(),
                CellInfoLteBuilder.newBuilder().setRegistered(false).build()));
        assertEquals(0.5, unity.getNetworkSignalStrength(), 0.0);
    }
}
