package com.zalvovan.pushnotification

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.zalvovan.Configuration
import com.zalvovan.Result
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.SessionImpl
import com.zalvovan.push.impl.PushDataManager
import com.zalvovan.push.impl.PushImpl
import org.json.JSONObject
import pushmessaging.PushMessaging

/**
 * Server pushes: the device's registration with the push server (after each sign-in unless the game
 * turns that off), the player's allow settings, whether pushes show while the game is in the
 * foreground, and the notification permission. The deprecated com.zalvovan.Push hands on to this.
 */
object PushNotification {

    enum class AllowType { NONE, ON, OFF }

    data class AllowTypes(val notice: AllowType, val game: AllowType, val nightNotice: AllowType)

    interface NotificationPermissionResultListener {
        /** @param resultCode PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED */
        fun onRequestPermissionResult(resultCode: Int)
    }

    const val REQUEST_CODE_NOTIFICATION_PERMISSION = 0x7A10

    private const val KEY_AUTO_REGISTER = "ZalvovanS.AutoRegister"
    private const val KEY_FOREGROUND_GAME = "ZalvovanS.ForegroundGameNotification"
    private const val KEY_FOREGROUND_NOTICE = "ZalvovanS.ForegroundNoticeNotification"

    private var permissionListener: NotificationPermissionResultListener? = null

    fun disableAutoRegister(context: Context) {
        PushDataManager(context).setBoolean(KEY_AUTO_REGISTER, false)
    }

    /** After a sign-in: registers the device when push is in use and auto registration is on. */
    @JvmStatic
    fun autoRegister(context: Context) {
        if (Configuration.getUsePush() && PushDataManager(context).getBoolean(KEY_AUTO_REGISTER, true))
            registerForRemoteNotification(context) { }
    }

    fun enabledForegroundGameNotification(context: Context): Boolean =
        PushDataManager(context).getBoolean(KEY_FOREGROUND_GAME, true)

    fun setEnabledForegroundGameNotification(context: Context, isEnabled: Boolean) {
        PushDataManager(context).setBoolean(KEY_FOREGROUND_GAME, isEnabled)
    }

    fun enabledForegroundNoticeNotification(context: Context): Boolean =
        PushDataManager(context).getBoolean(KEY_FOREGROUND_NOTICE, true)

    fun setEnabledForegroundNoticeNotification(context: Context, isEnabled: Boolean) {
        PushDataManager(context).setBoolean(KEY_FOREGROUND_NOTICE, isEnabled)
    }

    /** Whether this device is registered for the signed-in player. */
    fun isRegistered(context: Context): Boolean {
        val playerID = SessionImpl.getInstance().playerID
        return playerID != null && playerID == PushDataManager(context).registeredPlayerID
    }

    /**
     * Registers the messaging service's token of this device for the signed-in player, with the
     * allow flag that the terms dialog saved for the player, if any.
     */
    fun registerForRemoteNotification(context: Context, callback: (Result) -> Unit) {
        val dataManager = PushDataManager(context)
        val playerID = SessionImpl.getInstance().playerID
        val params = HashMap<String, String>()
        params["deviceKey"] = SessionImpl.getInstance().deviceKey ?: ""
        params["pushToken"] = PushMessaging.getToken(context)
        val flag = dataManager.getPushAllowFlag(playerID)
        if (flag != 0)
            params["allowFlag"] = flag.toString()
        PushImpl.getInstance().request("POST", "/register", params) { result, _ ->
            if (result.isSuccess) {
                dataManager.registeredPlayerID = playerID
                dataManager.removePushAllowFlag(playerID)
            }
            callback(result)
        }
    }

    fun getAllowPushNotification(context: Context, callback: (Result, AllowTypes) -> Unit) {
        PushImpl.getInstance().request("GET", "/allow", HashMap()) { result, json ->
            callback(result, AllowTypes(allowType(json, "notice"), allowType(json, "game"), allowType(json, "nightNotice")))
        }
    }

    /** NONE leaves that setting as it is. */
    fun setAllowPushNotification(context: Context, allowTypes: AllowTypes, callback: (Result) -> Unit) {
        val params = HashMap<String, String>()
        params["notice"] = allowTypes.notice.name
        params["game"] = allowTypes.game.name
        params["nightNotice"] = allowTypes.nightNotice.name
        PushImpl.getInstance().request("POST", "/allow", params) { result, _ -> callback(result) }
    }

    private fun allowType(json: JSONObject, key: String) = AllowType.valueOf(json.optString(key, AllowType.NONE.name))

    @JvmStatic
    fun getCurrentNotificationPermissionCode(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager.areNotificationsEnabled())
            PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    }

    /**
     * Asks for the permission on the game's activity where the system asks for it (API 33 on);
     * otherwise answers the current code at once.
     */
    @JvmStatic
    fun requestNotificationPermission(context: Context, listener: NotificationPermissionResultListener) {
        val activity = ActivityManager.getInstance().activity
        val code = getCurrentNotificationPermissionCode(context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity == null || code == PackageManager.PERMISSION_GRANTED) {
            listener.onRequestPermissionResult(code)
            return
        }
        permissionListener = listener
        activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE_NOTIFICATION_PERMISSION)
    }

    /** The activity's answer, forwarded by Session.onRequestPermissionsResult. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        val listener = permissionListener
        if (requestCode != REQUEST_CODE_NOTIFICATION_PERMISSION || listener == null)
            return
        permissionListener = null
        listener.onRequestPermissionResult(if (grantResults.isEmpty()) PackageManager.PERMISSION_DENIED else grantResults[0])
    }

    @JvmStatic
    fun openAppNotificationSettings(context: Context) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        else
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
