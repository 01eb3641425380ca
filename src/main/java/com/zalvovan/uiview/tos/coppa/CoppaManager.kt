package com.zalvovan.uiview.tos.coppa

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.TermsOfServiceEventListener
import com.zalvovan.uiview.TermsOfServiceState
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionEmail
import com.zalvovan.uiview.tos.CrashReporter
import com.zalvovan.uiview.tos.TosDataManager

/**
 * COPPA (children's privacy): the age gate, and for a child the page where a parent's e-mail is
 * given (under the session's coppaUrl) until the parent agrees. The player's status is kept on
 * the device: 0 not asked, 1 adult, 2 child waiting for the parent, 4 child whose parent agreed.
 */
object CoppaManager {
    private val TAG = CoppaManager::class.java.name

    const val STATUS_NONE = 0
    const val STATUS_ADULT = 1
    const val STATUS_CHILD = 2
    const val STATUS_CHILD_AND_AGREED = 4

    /** Under this age the player is a child (COPPA). */
    private const val ADULT_AGE = 13

    private var emailDialog: ChildrenPrivacyProtectionEmail? = null

    fun showCoppa(listener: TermsOfServiceEventListener?) {
        val activity = ActivityManager.getInstance().activity
        if (activity == null || SessionImpl.getInstance().gameToken.isNullOrEmpty()) {
            Log.w(TAG, "showCoppa : no activity or not signed in")
            listener?.onEvent(TermsOfServiceState.FAILED)
            return
        }
        when (getCoppaStatus()) {
            STATUS_ADULT, STATUS_CHILD_AND_AGREED -> listener?.onEvent(TermsOfServiceState.CLOSED)
            STATUS_CHILD -> showEmail(activity, listener, true)
            else -> {
                AgeDialog.show(activity, ADULT_AGE, { isAdult ->
                    if (isAdult) {
                        setStatus(STATUS_ADULT)
                        listener?.onEvent(TermsOfServiceState.CLOSED)
                    } else {
                        setStatus(STATUS_CHILD)
                        showEmail(activity, listener, false)
                    }
                }, { listener?.onEvent(TermsOfServiceState.FAILED) })
                listener?.onEvent(TermsOfServiceState.OPENED)
            }
        }
    }

    /** The parent e-mail page; the listener hears OPENED only if this opens the COPPA flow. */
    private fun showEmail(activity: Activity, listener: TermsOfServiceEventListener?, opens: Boolean) {
        val coppaUrl = SessionImpl.getInstance().getUrl("coppaUrl")
        if (coppaUrl.isNullOrEmpty()) {
            listener?.onEvent(TermsOfServiceState.FAILED)
            return
        }
        val url = Uri.parse("$coppaUrl/email").buildUpon()
            .appendQueryParameter("gameCode", ConfigurationImpl.getInstance().gameCode)
            .appendQueryParameter("playerId", SessionImpl.getInstance().playerID)
            .appendQueryParameter("gameToken", SessionImpl.getInstance().gameToken)
            .appendQueryParameter("language", ConfigurationImpl.getInstance().language)
            .build().toString()
        val dialog = ChildrenPrivacyProtectionEmail(activity, url, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, object : ChildrenPrivacyProtectionEmail.Listener {
            override fun onClosed() {
                emailDialog = null
                setStatus(STATUS_CHILD_AND_AGREED)
                listener?.onEvent(TermsOfServiceState.CLOSED)
            }

            override fun onRewarded() {}

            override fun onReportPlatformLog(log: String, reason: Int) {
                CrashReporter.reportPlatformLog(log, reason)
            }

            override fun onReportHandledException(exception: Exception) {
                CrashReporter.reportException(exception)
            }
        })
        dialog.setOnCancelListener {
            emailDialog = null
            listener?.onEvent(TermsOfServiceState.FAILED)
        }
        emailDialog = dialog
        dialog.show()
        if (opens) listener?.onEvent(TermsOfServiceState.OPENED)
    }

    /** The signed-in player's status as the device keeps it. */
    fun getCoppaStatus(): Int {
        val playerId = SessionImpl.getInstance().playerID ?: return STATUS_NONE
        return TosDataManager.getCoppaStatus(ActivityManager.getInstance().applicationContext, playerId)
    }

    private fun setStatus(status: Int) {
        val playerId = SessionImpl.getInstance().playerID ?: return
        TosDataManager.setCoppaStatus(ActivityManager.getInstance().applicationContext, playerId, status)
    }

    /** The player changed by a channel load or an OTP copy: getCoppaStatus reads the new player's status. */
    fun loadStatusWhenChannelLoaded(channelType: Int) {
        Log.d(TAG, "loadStatusWhenChannelLoaded : $channelType")
    }

    /** Hides the open COPPA page while the activity is stopped, and shows it again on resume. */
    fun setDialogVisible(visible: Boolean) {
        for (dialog in listOfNotNull<Dialog>(AgeDialog.dialog, emailDialog)) {
            if (visible) dialog.show() else dialog.hide()
        }
    }
}
