/*
 * Static bridge methods that forward notification requests to PushNotification.INSTANCE and
 * LocalPushNotification.INSTANCE, always passing the application context of NMGUnityPlayer's
 * current activity. Queries and settings that finish at once return their value directly.
 * Asynchronous operations take a handlerNum and reply later through NMGUnityPlayer.sendMessage
 * with an NMGMessage tagged with that number, so the receiver can match each reply to its request.
 * Settings and payloads arrive as JSON strings parsed with org.json, and allow levels travel as
 * integers.
 */
package com.zalvovan.unity;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.pushnotification.LocalPushNotification;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.pushnotification.PushNotificationPayload;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGPushNotificationUnity {

    private static final String TAG = "NMGPushNotificationUnity";

    public static final String VERSION = "4.8.1.1.1";


    public static void nmg_pushnotification_disableAutoRegister() {
        Log.i(TAG, "nmg_pushnotification_disableAutoRegister");
        // Every public method here has the same precondition: NMGUnityPlayer.getCurrentActivity()
        // must return an activity, because its result is dereferenced with no null check.
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        PushNotification.INSTANCE.disableAutoRegister(context);
    }

    public static boolean nmg_pushnotification_enabledForegroundGameNotification() {
        Log.i(TAG, "nmg_pushnotification_enabledForegroundGameNotification");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        return PushNotification.INSTANCE.enabledForegroundGameNotification(context);
    }

    public static void nmg_pushnotification_setEnabledForegroundGameNotification(boolean isEnabled) {
        Log.i(TAG, "nmg_pushnotification_setEnabledForegroundGameNotification enable(" + isEnabled + ")");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        PushNotification.INSTANCE.setEnabledForegroundGameNotification(context, isEnabled);
    }

    public static boolean nmg_pushnotification_enabledForegroundNoticeNotification() {
        Log.i(TAG, "nmg_pushnotification_enabledForegroundNoticeNotification");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        return PushNotification.INSTANCE.enabledForegroundNoticeNotification(context);
    }

    public static void nmg_pushnotification_setEnabledForegroundNoticeNotification(boolean isEnabled) {
        Log.i(TAG, "nmg_pushnotification_setEnabledForegroundNoticeNotification enable(" + isEnabled + ")");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        PushNotification.INSTANCE.setEnabledForegroundNoticeNotification(context, isEnabled);
    }

    public static boolean nmg_pushnotification_isRegistered() {
        Log.i(TAG, "nmg_pushnotification_isRegistered");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        return PushNotification.INSTANCE.isRegistered(context);
    }

    /**
     * Returns nothing directly; the allow levels arrive later in a message sent with this
     * handlerNum once PushNotification invokes the callback.
     */
    public static void nmg_pushnotification_getAllowPushNotification(int handlerNum) {
        Log.i(TAG, "nmg_pushnotification_getAllowPushNotification");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        PushNotification.INSTANCE.getAllowPushNotification(context, new Function2<Result, PushNotification.AllowTypes, Unit>() {
            @Override
            public Unit invoke(Result result, PushNotification.AllowTypes allowTypes) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                Map<String, Integer> allowType = new HashMap<>();
                // Each level is sent as the enum's ordinal, so its number depends on the
                // declaration order of PushNotification.AllowType; reordering that enum changes
                // what the receiver sees.
                allowType.put("Notice", allowTypes.getNotice().ordinal());
                allowType.put("Game", allowTypes.getGame().ordinal());
                allowType.put("NightNotice", allowTypes.getNightNotice().ordinal());
                // The reply nests a map such as {"Notice":1,"Game":0,"NightNotice":2} under the
                // "AllowTypes" key, next to the Result carried by the message.
                message.put("AllowTypes", allowType);

                NMGUnityPlayer.sendMessage(message);
                // A Java implementation of a Kotlin Unit-returning function type must return some
                // value, and null is returned here.
                return null;
            }
        });
    }

    /**
     * Expects integer keys "Notice", "Game" and "NightNotice". A missing key or a bad value throws
     * JSONException before the call to PushNotification, so the stack trace is printed and no
     * message is ever sent for handlerNum.
     */
    public static void nmg_pushnotification_setAllowPushNotification(String jsonStr, int handlerNum) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            int notice = jsonObject.getInt("Notice");
            int game = jsonObject.getInt("Game");
            int nightNotice = jsonObject.getInt("NightNotice");

            // Values pass through getAllowType, so {"Notice":1,"Game":2,"NightNotice":0} becomes
            // ON, OFF and NONE in that order.
            PushNotification.AllowTypes allowTypes = new PushNotification.AllowTypes(
                    getAllowType(notice),
                    getAllowType(game),
                    getAllowType(nightNotice)
            );

            Log.i(TAG, "nmg_push_setAllowPushNotification allowTypes(" + allowTypes + ")");
            Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

            PushNotification.INSTANCE.setAllowPushNotification(context, allowTypes, new Function1<Result, Unit>() {
                @Override
                public Unit invoke(Result result) {
                    // Only the Result is forwarded; the caller gets no echo of the allow types it
                    // asked for.
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                    return null;
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void nmg_pushnotification_registerForRemoteNotification(int handlerNum) {
        Log.i(TAG, "nmg_push_registerForRemoteNotification");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        // The callback's Result is relayed unchanged under handlerNum, in the same way as
        // setAllowPushNotification.
        PushNotification.INSTANCE.registerForRemoteNotification(context, new Function1<Result, Unit>() {
            @Override
            public Unit invoke(Result result) {
                NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                return null;
            }
        });
    }

    public static boolean nmg_localpushnotification_cancelAllLocalNotifications() {
        Log.i(TAG, "nmg_localpushnotification_cancelAllLocalNotifications");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        return LocalPushNotification.INSTANCE.cancelAllLocalNotifications(context);
    }

    public static boolean nmg_localpushnotification_cancelLocalNotification(int notificationID) {
        Log.i(TAG, "nmg_localpushnotification_cancelLocalNotification notificationID(" + notificationID + ")");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        return LocalPushNotification.INSTANCE.cancelLocalNotification(context, notificationID);
    }

    public static boolean nmg_localpushnotification_enabledForegroundLocalNotification() {
        Log.i(TAG, "nmg_localpushnotification_enabledForegroundLocalNotification");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        return LocalPushNotification.INSTANCE.enabledForegroundLocalNotification(context);
    }

    public static void nmg_localpushnotification_setEnabledForegroundLocalNotification(boolean isEnabled) {
        Log.i(TAG, "nmg_localpushnotification_setEnabledForegroundLocalNotification enable(" + isEnabled + ")");
        Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

        LocalPushNotification.INSTANCE.setEnabledForegroundLocalNotification(context, isEnabled);
    }

    /**
     * On success, returns whatever LocalPushNotification.setLocalNotification returns for this
     * delay in seconds, group and payload; the JSON payload is converted by
     * PushNotificationPayload.fromJSONObject.
     */
    public static int nmg_localpushnotification_setLocalNotification(int seconds, int groupID, String payloadStr) {
        try {
            JSONObject jsonObject = new JSONObject(payloadStr);
            PushNotificationPayload payload = PushNotificationPayload.Companion.fromJSONObject(jsonObject);
            Log.i(TAG, "nmg_localpushnotification_setLocalNotification seconds(" + seconds + ") groupID(" + groupID + ") payload(" + payload + ")");
            Context context = NMGUnityPlayer.getCurrentActivity().getApplicationContext();

            return LocalPushNotification.INSTANCE.setLocalNotification(context, seconds, groupID, payload);
        } catch (JSONException e) {
            // After this handler, control falls through to the fixed parse-failure code below.
            e.printStackTrace();
        }

        // Result code for a payload that could not be parsed
        return -5;
    }

    public static int nmg_pushnotification_getCurrentNotificationPermissionCode() {
        Log.i(TAG, "nmg_push_getCurrentNotificationPermissionCode");
        // Called on the PushNotification class itself rather than on INSTANCE, unlike the other
        // forwarding methods.
        return PushNotification.getCurrentNotificationPermissionCode(NMGUnityPlayer.getCurrentActivity().getApplicationContext());
    }

    public static void nmg_pushnotification_requestNotificationPermission(int handlerNum) {
        Log.i(TAG, "nmg_push_requestNotificationPermission");

        PushNotification.requestNotificationPermission(NMGUnityPlayer.getCurrentActivity().getApplicationContext(), new PushNotification.NotificationPermissionResultListener() {
            public void onRequestPermissionResult(int resultCode) {
                // Unlike the other callbacks, this message carries no Result, only handlerNum and
                // the integer under "permissionResultCode".
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("permissionResultCode", resultCode);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static void nmg_pushnotification_openAppNotificationSettings() {
        Log.i(TAG, "nmg_push_openAppNotificationSettings");
        PushNotification.openAppNotificationSettings(NMGUnityPlayer.getCurrentActivity().getApplicationContext());
    }

    /**
     * Maps 2 to OFF and 1 to ON; any other integer, including 0, negative numbers and values like
     * 5, becomes NONE rather than causing an error.
     */
    private static PushNotification.AllowType getAllowType(int value) {
        if (value == 2) {
            return PushNotification.AllowType.OFF;
        } else if (value == 1) {
            return PushNotification.AllowType.ON;
        } else {
            return PushNotification.AllowType.NONE;
        }
    }
}
