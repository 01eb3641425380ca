package com.zalvovan.uiview.tos.coppa

import android.app.Activity
import android.content.res.Configuration
import com.zalvovan.uiview.tos.ChildrenPrivacyProtectionAge

/**
 * The COPPA age gate that is open (ChildrenPrivacyProtectionAge), kept so that it follows the
 * activity's configuration changes, stops and resumes.
 */
class AgeDialog {
    companion object {
        var dialog: ChildrenPrivacyProtectionAge? = null
            private set

        /** Asks for the birth date; onClosed hears whether the age reaches adultAge, onCanceled a back press. */
        fun show(activity: Activity, adultAge: Int, onClosed: (Boolean) -> Unit, onCanceled: () -> Unit) {
            val ageDialog = ChildrenPrivacyProtectionAge(activity, adultAge, 0) { isAdult ->
                dialog = null
                onClosed(isAdult)
            }
            ageDialog.setOnCancelListener {
                dialog = null
                onCanceled()
            }
            dialog = ageDialog
            ageDialog.show()
        }

        fun onConfigurationChanged(newConfig: Configuration) {
            dialog?.onConfigurationChanged()
        }
    }
}
