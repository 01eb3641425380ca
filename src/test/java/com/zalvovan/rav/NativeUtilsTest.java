package com.zalvovan.rav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {
    private ActivityController<RavenWithZalvovanS> launcher;
    private RavenWithZalvovanS activity;
    private final NativeUtils nativeUtils = NativeUtils.getInstance();

    @Before
    public void setUp() {
        launcher = SdkTestSupport.launcher();
        activity = launcher.get();
        UnityPlayer.messages.clear();
    }

    private static List<String> sent() {
        List<String> sent = new ArrayList<String>();
        for (String[] message : UnityPlayer.messages)
            sent.add(message[0] + "." + message[1] + "(" + message[2] + ")");
        return sent;
    }

    private void connectTo(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesReachUnityOncePerChange() {
        connectTo(ConnectivityManager.TYPE_WIFI);
        connectTo(ConnectivityManager.TYPE_WIFI);
        connectTo(ConnectivityManager.TYPE_MOBILE);
        assertEquals("[SDKInterface.OnNetworkStateChanged(wifi), SDKInterface.OnNetworkStateChanged(mobile)]", sent().toString());
        assertEquals("mobile", nativeUtils.getNetworkState());
    }

    @Test
    public void nativeHelpersAnswerTheGame() {
        nativeUtils.toggleFullscreen(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        nativeUtils.toggleFullscreen(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        nativeUtils.showExitDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googlePlayConnectsAndDisconnects() {
        nativeUtils.connectGooglePlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nativeUtils.isConnectedGooglePlay());
        nativeUtils.disconnectGooglePlay();
        assertFalse(nativeUtils.isConnectedGooglePlay());
        nativeUtils.disconnectGooglePlay();
        assertEquals("[GameClient.NotifyConnectionResult(CONNECTION_SUCCESS), GameClient.NotifyConnectionResult(DISCONNECTION_SUCCESS), "
                + "GameClient.NotifyConnectionResult(DISCONNECTION_FAILED)]", sent().toString());
    }

    @Test
    public void googlePlayComesBackAfterThePauseUnlessSignedOut() {
        nativeUtils.connectGooglePlay();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nativeUtils.isConnectedGooglePlay());
        nativeUtils.disconnectGooglePlay();
        launcher.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(nativeUtils.isConnectedGooglePlay());
    }

    @Test
    public void googlePlaySignInGoesThroughItsScreenAndACancelFails() {
        Player player = Players.currentPlayer;
        try {
            Players.currentPlayer = null;
            nativeUtils.connectGooglePlay();
            shadowOf(Looper.getMainLooper()).idle();
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.getAction());
            Players.currentPlayer = player;
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();

            Players.currentPlayer = null;
            nativeUtils.connectGooglePlay();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals("[GameClient.NotifyConnectionResult(CONNECTION_SUCCESS), GameClient.NotifyConnectionResult(CONNECTION_FAILED)]", sent().toString());
        } finally {
            Players.currentPlayer = player;
        }
    }
}
