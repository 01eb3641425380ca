/*
 * Stand-in for the Unity engine's player (the engine is a host that is not rebuilt here): only the
 * members that the project calls. UnitySendMessage records each message that the game object would
 * receive and prints it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each entry is {objectName, methodName, message}, in the order sent. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        synchronized (messages) {
            messages.add(new String[] {objectName, methodName, message});
        }
        System.out.println("[UnitySendMessage] " + objectName + "." + methodName + "(" + message + ")");
    }
}
