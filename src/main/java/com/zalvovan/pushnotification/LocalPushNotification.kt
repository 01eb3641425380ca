package com.zalvovan.pushnotification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.zalvovan.Log
import com.zalvovan.push.impl.PushDataManager
import com.zalvovan.util.Utils
import org.json.JSONObject

/**
 * Local notifications: each is scheduled after some seconds under a new id, with a JobScheduler job
 * from API 26 on and an alarm before; when its time comes the job service or the alarm receiver
 * posts it, unless its group is turned off (per-id use) or the app is in the foreground with
 * foreground local notifications turned off. The deprecated com.zalvovan.Push hands on to this.
 */
object LocalPushNotification {

    private const val TAG = "LocalPushNotification"

    /** 86400 s a day times 365 days times 60 years, as com.zalvovan.Push allows. */
    const val MAX_SECONDS = 86400 * 365 * 60

    // setLocalNotification's failure results; the Unity bridge adds -5 for a payload it can't read
    const val INVALID_SECONDS = -1
    const val INVALID_GROUP_ID = -2
    const val INVALID_PAYLOAD = -3
    const val SCHEDULE_FAILED = -4

    const val EXTRA_LOCAL_NOTIFICATION_ID = "localNotificationID"
    private const val CHANNEL_ID = "ZalvovanS.LocalNotification"
    private const val KEY_FOREGROUND = "ZalvovanS.ForegroundLocalNotification"

    /** The id to cancel it with, or a failure result below 0. */
    fun setLocalNotification(context: Context, seconds: Int, groupID: Int, payload: PushNotificationPayload): Int {
        if (seconds < 1 || seconds > MAX_SECONDS)
            return INVALID_SECONDS
        if (groupID < 1)
            return INVALID_GROUP_ID
        if (payload.body.isEmpty())
            return INVALID_PAYLOAD
        return schedule(context, seconds, groupID, payload, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    }

    /** Schedules it as a job or as an alarm; the id, or SCHEDULE_FAILED. */
    @JvmStatic
    fun schedule(context: Context, seconds: Int, groupID: Int, payload: PushNotificationPayload, withJobScheduler: Boolean): Int {
        val dataManager = PushDataManager(context)
        val id = dataManager.nextLocalNotificationID()
        val delay = seconds * 1000L
        dataManager.setLocalNotification(id, JSONObject().put("groupID", groupID).put("payload", payload.toJSONObject()).toString())
        if (withJobScheduler) {
            val job = JobInfo.Builder(id, ComponentName(context, LocalNotificationJobService::class.java))
                .setMinimumLatency(delay)
                .setOverrideDeadline(delay)
                .build()
            if (jobScheduler(context).schedule(job) != JobScheduler.RESULT_SUCCESS) {
                dataManager.removeLocalNotification(id)
                return SCHEDULE_FAILED
            }
        } else {
            alarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent(context, id))
        }
        Log.d(TAG, "scheduled $id in $seconds s : $payload")
        return id
    }

    /** Cancels the scheduled notification; false when none has the id. */
    fun cancelLocalNotification(context: Context, notificationID: Int): Boolean {
        val dataManager = PushDataManager(context)
        if (dataManager.getLocalNotification(notificationID) == null)
            return false
        dataManager.removeLocalNotification(notificationID)
        jobScheduler(context).cancel(notificationID)
        alarmManager(context).cancel(alarmIntent(context, notificationID))
        return true
    }

    fun cancelAllLocalNotifications(context: Context): Boolean {
        for (id in PushDataManager(context).localNotificationIDs)
            cancelLocalNotification(context, id)
        return true
    }

    fun enabledForegroundLocalNotification(context: Context): Boolean =
        PushDataManager(context).getBoolean(KEY_FOREGROUND, true)

    fun setEnabledForegroundLocalNotification(context: Context, isEnabled: Boolean) {
        PushDataManager(context).setBoolean(KEY_FOREGROUND, isEnabled)
    }

    /** Clears every notification that is shown. */
    @JvmStatic
    fun deleteAllNotification(context: Context) {
        notificationManager(context).cancelAll()
    }

    /** The time of the scheduled notification has come: posts it, as its settings allow. */
    @JvmStatic
    fun post(context: Context, notificationID: Int) {
        val dataManager = PushDataManager(context)
        val json = dataManager.getLocalNotification(notificationID) ?: return
        dataManager.removeLocalNotification(notificationID)
        val entry = JSONObject(json)
        val payload = PushNotificationPayload.fromJSONObject(entry.getJSONObject("payload"))
        if (!dataManager.getUse(entry.getInt("groupID")) || (isForeground() && !enabledForegroundLocalNotification(context))) {
            Log.d(TAG, "not posted : $notificationID")
            return
        }
        val manager = notificationManager(context)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(Utils.getStringId(context, "nm_push_local_notification_channel"))
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        var icon = if (payload.icon == null) 0 else Utils.getDrawableId(context, payload.icon)
        if (icon == 0)
            icon = context.applicationInfo.icon
        if (icon == 0)
            icon = android.R.drawable.sym_def_app_icon
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launch != null) {
            for (key in payload.data.keys())
                launch.putExtra(key, payload.data.optString(key))
            builder.setContentIntent(PendingIntent.getActivity(context, notificationID, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        builder.setContentTitle(payload.title ?: Utils.getApplicationName(context))
            .setContentText(payload.body)
            .setSmallIcon(icon)
            .setAutoCancel(true)
        manager.notify(notificationID, builder.build())
    }

    private fun isForeground(): Boolean {
        val info = android.app.ActivityManager.RunningAppProcessInfo()
        android.app.ActivityManager.getMyMemoryState(info)
        return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    private fun alarmIntent(context: Context, notificationID: Int): PendingIntent {
        val intent = Intent(context, LocalNotificationReceiver::class.java).putExtra(EXTRA_LOCAL_NOTIFICATION_ID, notificationID)
        return PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun jobScheduler(context: Context) = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun notificationManager(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
