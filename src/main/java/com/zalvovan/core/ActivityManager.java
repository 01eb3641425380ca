package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the game's current activity and the application context for every part of the SDK.
 */
public class ActivityManager {
    private Activity activity;
    private Context applicationContext;

    private static ActivityManager instance;

    public static synchronized ActivityManager getInstance() {
        if (instance == null)
            instance = new ActivityManager();
        return instance;
    }

    private ActivityManager() { }

    public Activity getActivity() {
        return activity;
    }

    /** Also takes the activity's application context when none is set yet. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null && applicationContext == null)
            applicationContext = activity.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }
}
