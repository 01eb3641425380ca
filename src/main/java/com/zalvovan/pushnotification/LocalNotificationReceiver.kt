package com.zalvovan.pushnotification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Below API 26: the alarm of a local notification whose time has come; posts it. */
class LocalNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LocalPushNotification.post(context, intent.getIntExtra(LocalPushNotification.EXTRA_LOCAL_NOTIFICATION_ID, 0))
    }
}
