package com.zalvovan.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;

/**
 * The game's Unity activity: hands itself and its lifecycle to the SDK (the core's current
 * activity, and Session's forwards once a session exists) and creates the UI kits with their
 * locations. The protected overrides stay protected so that the game's activity can override them.
 */
public class NMGUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().setActivity(this);
        UIView.initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Session.getInstance() != null)
            Session.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Session.getInstance() != null)
            Session.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Session.getInstance() != null)
            Session.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        if (Session.getInstance() != null)
            Session.getInstance().onDestroy();
        if (ActivityManager.getInstance().getActivity() == this)
            ActivityManager.getInstance().setActivity(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Session.getInstance() != null)
            Session.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Session.getInstance() != null)
            Session.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Session.getInstance() != null)
            Session.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (Session.getInstance() != null)
            Session.getInstance().onNewIntent(intent);
    }
}
