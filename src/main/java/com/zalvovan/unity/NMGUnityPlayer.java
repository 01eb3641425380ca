package com.zalvovan.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Log;

/**
 * The bridges' way to Unity: the current activity, and the game object that receives every
 * NMGMessage (as JSON, through UnityPlayer.UnitySendMessage to its MESSAGE_METHOD).
 */
public class NMGUnityPlayer {
    private static final String TAG = NMGUnityPlayer.class.getSimpleName();
    /** The game object's method that receives each message. */
    public static final String MESSAGE_METHOD = "OnNMGMessage";

    private static String gameObject;

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void setGameObject(String gameObject) {
        NMGUnityPlayer.gameObject = gameObject;
    }

    public static void sendMessage(NMGMessage message) {
        String json = message.toJSONObject().toString();
        Log.d(TAG, "sendMessage to " + gameObject + " : " + json);
        UnityPlayer.UnitySendMessage(gameObject, MESSAGE_METHOD, json);
    }
}
