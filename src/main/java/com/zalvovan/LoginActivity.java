package com.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.core.ActivityManager;

/**
 * The SDK's login screen. While it is open it is the activity on which the channel plug-ins show
 * their sign-in, and it hands the results of their screens and permission requests on to them;
 * once it closes, the activity before it is the SDK's activity again.
 */
public class LoginActivity extends Activity {

    private Activity previousActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previousActivity = ActivityManager.getInstance().getActivity();
        ActivityManager.getInstance().setActivity(this);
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
    protected void onDestroy() {
        if (ActivityManager.getInstance().getActivity() == this)
            ActivityManager.getInstance().setActivity(previousActivity);
        super.onDestroy();
    }
}
