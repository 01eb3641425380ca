/*
 * Stand-in for the Unity engine's player activity (the engine is a host that is not rebuilt here):
 * a plain activity that, as the engine's player does when it starts, makes itself Unity's current
 * activity, and lets go of it when destroyed.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (UnityPlayer.currentActivity == this)
            UnityPlayer.currentActivity = null;
        super.onDestroy();
    }
}
