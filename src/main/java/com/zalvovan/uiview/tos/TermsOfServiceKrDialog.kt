/*
 * Shows a dialog where the user ticks consent boxes for terms, personal information and push
 * messages, then records those choices when the agree button is pressed. The init block styles the
 * window and copies the host activity's system UI flags, and onWindowFocusChanged copies them
 * again each time focus returns. onCreate calls adjustLayout, which inflates the layout and wires
 * the listeners. The terms and personal boxes decide whether the agree button is enabled, and all
 * three boxes decide the state of the select-all control. Pressing agree runs agree(), which
 * stores terms consent and a push flag for the current player and sends a log, then sets isAgree
 * and dismisses.
 */
package com.zalvovan.uiview.tos

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.zalvovan.UIView
import com.zalvovan.core.SessionImpl
import com.zalvovan.push.impl.PushDataManager
import com.zalvovan.storage.SessionDataManager
import com.zalvovan.uiview.CommonWebView
import com.zalvovan.uiview.CommonWebViewConfiguration
import com.zalvovan.util.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class TermsOfServiceKrDialog(
    val activity: Activity,
    val termsUrl: String,
    val personalUrl: String,
    themeResId: Int
) : Dialog(activity, themeResId) {

    /**
     * Within this class it is set to true only by the agree button's click handler, after agree()
     * has stored the choices.
     */
    var isAgree = false

    init {
        // The window feature must be requested before setContentView, which runs later in
        // adjustLayout; requesting it after content is set throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#7F000000")))
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Copies the activity's system UI visibility so the dialog window shows the same status
        // and navigation bar state; if the activity window is null, nothing is copied.
        val systemUiVisibility = activity.window?.decorView?.systemUiVisibility
        systemUiVisibility?.let {
            window?.decorView?.systemUiVisibility = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        adjustLayout()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Copies the activity's flags again each time the dialog regains focus, so the dialog
        // keeps matching the activity.
        if (hasFocus) {
            val systemUiVisibility = activity.window?.decorView?.systemUiVisibility
            systemUiVisibility?.let {
                window?.decorView?.systemUiVisibility = it
            }
        }
    }

    @Suppress("UNUSED")
    fun onConfigurationChanged() {
        // Re-reads the background width dimension from resources and applies it to the background
        // view; if the view or its layout params are missing, it does nothing.
        val backgroundView = findViewById<View>(Utils.getViewId(context, "nm_toskr_background_view"))
        backgroundView?.layoutParams?.width = context.resources.getDimensionPixelSize(
            Utils.getResourceId(context, "dimen", "nm_tos_background_width"))
    }


    private fun adjustLayout() {
        // Every view below is looked up by resource name through Utils at runtime, so any lookup
        // can return null; that is why safe calls are used throughout.
        setContentView(Utils.getLayoutId(context, "nm_tos_kr"))

        val subTitleLayout = findViewById<LinearLayout>(Utils.getViewId(context, "nm_toskr_select_all_detail"))
        // The subtitle row is shown only when the session value "tosSubTitle" is exactly the
        // string "true".
        if (hasSubTitle()) {
            subTitleLayout?.visibility = View.VISIBLE
        } else {
            subTitleLayout?.visibility = View.GONE
        }

        val selectAllCheckBox = findViewById<RelativeLayout>(Utils.getViewId(context, "nm_toskr_select_all_checkbox"))
        // The select-all control is a RelativeLayout, not a CheckBox, so its on/off state is kept
        // in isSelected and toggled by hand: if it is selected, all boxes are cleared, otherwise
        // all are checked.
        selectAllCheckBox?.setOnClickListener {
            if (selectAllCheckBox.isSelected) {
                selectAll(false)
                // A CheckBox fires its listener only when its state actually changes, so this
                // explicit call still updates the agree button when every box already had the
                // target state.
                checkAgreeButtonEnable()
            }
            else {
                selectAll(true)
                checkAgreeButtonEnable()
            }
        }

        val selectTermsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        // The terms box is required, so each change re-evaluates both the agree button and the
        // select-all state; the personal box below works the same way.
        selectTermsCheckBox?.setOnCheckedChangeListener { _, _ ->
            checkAgreeButtonEnable()
            checkAllSelected()
        }

        val selectPersonalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        selectPersonalCheckBox?.setOnCheckedChangeListener { _, _ ->
            checkAgreeButtonEnable()
            checkAllSelected()
        }

        val selectPushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))
        // The push box is optional, so it updates only the select-all state and never the agree
        // button.
        selectPushCheckBox?.setOnCheckedChangeListener { _, _ -> checkAllSelected() }

        val agreeButton = findViewById<Button>(Utils.getViewId(context, "nm_toskr_agree_button"))
        // agree() stores the choices before isAgree is set and the dialog is dismissed, so a
        // dismiss listener that reads isAgree sees choices already saved.
        agreeButton?.setOnClickListener {
            agree()
            isAgree = true
            dismiss()
        }

        val termsDetailButton = findViewById<ImageButton>(Utils.getViewId(context, "nm_toskr_terms_detail_button"))
        termsDetailButton?.setOnClickListener {
            showWebView(termsUrl)
        }

        val personalDetailButton = findViewById<ImageButton>(Utils.getViewId(context, "nm_toskr_personal_detail_button"))
        personalDetailButton?.setOnClickListener {
            showWebView(personalUrl)
        }
    }

    private fun agree() {
        // Terms consent is stored for the current player ID before the push choice is handled.
        SessionDataManager.setAgreeTermsOfService(context, SessionImpl.getInstance().playerID)

        val pushDataManager = PushDataManager(context)

        val selectPushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))
        if (selectPushCheckBox != null) {
            if (selectPushCheckBox.isChecked) {
                pushDataManager.savePushAllowFlag(SessionImpl.getInstance().playerID, 1000110)
                // The toast appears only when the session country code is exactly "KR"; it shows
                // the app label and today's date from getCurrentTime.
                if (SessionImpl.getInstance().countryCode == "KR") {
                    val appName = activity.getString(activity.applicationInfo.labelRes)
                    Toast.makeText(activity, "[ $appName ] ${getCurrentTime()} 게임 소식 및 광고성 정보 수신 동의가 처리되었습니다.", Toast.LENGTH_LONG).show()
                }

                // A checked push box is logged with value 1, and the other two branches log value
                // 2; the other fields are the same in all three branches.
                val logDesc = HashMap<String, Any>()
                logDesc["serviceGroupCode"] = "TERMS_OF_SERVICE"
                logDesc["serviceCode"] = "TermsOfServiceKit"
                logDesc["eventType"] = "AGREE"
                logDesc["value"] = 1
                TosLog.send(401, 1, logDesc)
            }
            else {
                pushDataManager.savePushAllowFlag(SessionImpl.getInstance().playerID, 1000010)
                val logDesc = HashMap<String, Any>()
                logDesc["serviceGroupCode"] = "TERMS_OF_SERVICE"
                logDesc["serviceCode"] = "TermsOfServiceKit"
                logDesc["eventType"] = "AGREE"
                logDesc["value"] = 2
                TosLog.send(401, 1, logDesc)
            }
        }
        else {
            // If the push box cannot be found, it is treated as declined, with the same flag and
            // log value as the unchecked branch.
            pushDataManager.savePushAllowFlag(SessionImpl.getInstance().playerID, 1000010)
            val logDesc = HashMap<String, Any>()
            logDesc["serviceGroupCode"] = "TERMS_OF_SERVICE"
            logDesc["serviceCode"] = "TermsOfServiceKit"
            logDesc["eventType"] = "AGREE"
            logDesc["value"] = 2
            TosLog.send(401, 1, logDesc)
        }
    }

    private fun selectAll(show: Boolean) {
        val selectAllCheckBoxImage = findViewById<View>(Utils.getViewId(context, "nm_toskr_select_all_checkbox_image"))
        val selectAllCheckBox = findViewById<RelativeLayout>(Utils.getViewId(context, "nm_toskr_select_all_checkbox"))
        val selectTermsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        val selectPersonalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        val selectPushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))

        // Checking the boxes fires their listeners, which call checkAllSelected, so the select-all
        // state ends up matching the boxes.
        selectAllCheckBoxImage?.isSelected = show
        selectAllCheckBox?.isSelected = show
        selectTermsCheckBox?.isChecked = show
        selectPersonalCheckBox?.isChecked = show
        selectPushCheckBox?.isChecked = show
    }

    private fun checkAgreeButtonEnable() {
        val selectTermsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        val selectPersonalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        val agreeButton = findViewById<Button>(Utils.getViewId(context, "nm_toskr_agree_button"))

        // The agree button is enabled only when both the terms and personal boxes are checked; for
        // example, terms checked with personal unchecked gives false. If either view is missing,
        // it stays disabled.
        if (selectTermsCheckBox != null && selectPersonalCheckBox != null) {
            agreeButton?.isEnabled = selectTermsCheckBox.isChecked && selectPersonalCheckBox.isChecked
        }
        else {
            agreeButton?.isEnabled = false
        }
    }

    private fun checkAllSelected() {
        val selectAllCheckBoxImage = findViewById<View>(Utils.getViewId(context, "nm_toskr_select_all_checkbox_image"))
        val selectAllCheckBox = findViewById<RelativeLayout>(Utils.getViewId(context, "nm_toskr_select_all_checkbox"))
        val selectTermsCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_terms_checkbox"))
        val selectPersonalCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_personal_checkbox"))
        val selectPushCheckBox = findViewById<CheckBox>(Utils.getViewId(context, "nm_toskr_select_push_checkbox"))

        // Select-all shows as selected only when all three boxes are checked; for example,
        // unchecking push alone clears it while agree stays enabled. If any box is missing, it
        // shows as not selected.
        if (selectTermsCheckBox != null && selectPersonalCheckBox != null && selectPushCheckBox != null) {
            selectAllCheckBoxImage?.isSelected = selectTermsCheckBox.isChecked && selectPersonalCheckBox.isChecked && selectPushCheckBox.isChecked
            selectAllCheckBox?.isSelected = selectTermsCheckBox.isChecked && selectPersonalCheckBox.isChecked && selectPushCheckBox.isChecked
        }
        else {
            selectAllCheckBoxImage?.isSelected = false
            selectAllCheckBox?.isSelected = false
        }
    }

    private fun showWebView(url: String) {
        val configuration = CommonWebViewConfiguration.Builder()
            .setUseDim(true)
            .setUseTitleBar(false)
            .setUseFloatingBackButton(false)
            .setUseControllerBar(false)
            .setUseProgressBar(true)
            .setUseNotShowToday(false)
            .build()
        // The listener callbacks are empty, so the dialog does not react to the web view opening,
        // closing or failing.
        CommonWebView.show(url, configuration, object: UIView.UIViewListener{
            override fun onOpened() {}
            override fun onClosed() {}
            override fun onFailed() {}
            override fun onRewarded() {}
        })
    }

    private fun hasSubTitle(): Boolean {
        val subTitle = SessionImpl.getInstance().getUrl("tosSubTitle")
        // A null value, or any value other than "true", gives false.
        return subTitle?.let { it == "true" } ?: false
    }

    private fun getCurrentTime(): String {
        // The time comes from Utils.getCurrentTimeMillis and is formatted as year, month and day
        // separated by ". " with the Korean locale.
        val now = Utils.getCurrentTimeMillis()
        val nowDate = Date(now)
        val sdfNow = SimpleDateFormat("yyyy. MM. dd", Locale.KOREAN)
        return sdfNow.format(nowDate)
    }

}
