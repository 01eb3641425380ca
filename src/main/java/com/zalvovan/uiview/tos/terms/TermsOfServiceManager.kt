package com.zalvovan.uiview.tos.terms

import android.content.Context
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.push.impl.PushDataManager
import com.zalvovan.uiview.TermsListener
import com.zalvovan.uiview.tos.TosNetwork
import org.json.JSONObject

/**
 * The players' agreements to the terms on the terms server: sending them (kept on the device until
 * the server has them, and sent again when the next session is initialized), reading one back,
 * and the initial push consent that the player's first agreement saves.
 */
class TermsOfServiceManager {
    companion object {
        private val TAG = TermsOfServiceManager::class.java.name

        private var initialPushAllow: Triple<Boolean?, Boolean?, Boolean?>? = null

        /** Push consent to save with the next agreement; null leaves that default (notice and night off, game on). */
        fun setInitialPushAllow(isAllowNoticePush: Boolean?, isAllowGamePush: Boolean?, isAllowNightPush: Boolean?) {
            initialPushAllow = Triple(isAllowNoticePush, isAllowGamePush, isAllowNightPush)
        }

        /** Saves the initial push consent, if the game set one, as the player's push allow flag (1000 notice game night). */
        fun saveInitialPushAllow(context: Context, playerId: String) {
            val allow = initialPushAllow ?: return
            val flag = 1000000 + (if (allow.first == true) 100 else 0) + (if (allow.second != false) 10 else 0) + (if (allow.third == true) 1 else 0)
            PushDataManager(context).savePushAllowFlag(playerId, flag)
        }

        /** Sends the signed-in player's agreements (terms code to true or false); the listener hears the result. */
        fun postAgreementList(context: Context, agreements: JSONObject, listener: TermsListener?) {
            val playerId = SessionImpl.getInstance().playerID
            TermsDataManager.with(context).savePendingAgreements(playerId, agreements.toString())
            post(context, playerId, agreements.toString(), listener)
        }

        /** Sends again the agreements that did not reach the server. */
        fun retryPostAgreementList(context: Context?) {
            if (context == null) return
            for ((playerId, agreements) in TermsDataManager.with(context).pendingAgreements) {
                post(context, playerId, agreements, null)
            }
        }

        private fun post(context: Context, playerId: String, agreements: String, listener: TermsListener?) {
            val termsUrl = SessionImpl.getInstance().getUrl("termsUrl")
            if (termsUrl == null) {
                listener?.onResult(TermsListener.RESULT_FAILED_NETWORK.first, TermsListener.RESULT_FAILED_NETWORK.second)
                return
            }
            TosNetwork.postAgreements(termsUrl, playerId, ConfigurationImpl.getInstance().gameCode, SessionImpl.getInstance().gameToken, agreements) { result, _ ->
                Log.d(TAG, "postAgreements : $result")
                if (result.isSuccess) {
                    TermsDataManager.with(context).removePendingAgreements(playerId)
                    listener?.onResult(TermsListener.RESULT_SUCCESS.first, TermsListener.RESULT_SUCCESS.second)
                } else {
                    listener?.onResult(TermsListener.RESULT_FAILED_NETWORK.first, "${TermsListener.RESULT_FAILED_NETWORK.second} : $result")
                }
            }
        }

        /** The signed-in player's agreement to the terms code: true, false, or null when there is none. */
        fun getAgreement(termsCode: String, callback: (Pair<Int, String>, Boolean?) -> Unit) {
            val termsUrl = SessionImpl.getInstance().getUrl("termsUrl")
            val playerId = SessionImpl.getInstance().playerID
            if (playerId == null) {
                callback(TermsListener.RESULT_FAILED_NOT_SIGNED_IN, null)
                return
            }
            if (termsUrl == null) {
                callback(TermsListener.RESULT_FAILED_NETWORK, null)
                return
            }
            TosNetwork.requestAgreement(termsUrl, playerId, ConfigurationImpl.getInstance().gameCode, SessionImpl.getInstance().gameToken, termsCode) { result: Result, body: String? ->
                if (result.isSuccess) {
                    val json = JSONObject(body ?: "{}")
                    callback(TermsListener.RESULT_SUCCESS, if (json.has("agreement")) json.getBoolean("agreement") else null)
                } else {
                    callback(Pair(TermsListener.RESULT_FAILED_NETWORK.first, "${TermsListener.RESULT_FAILED_NETWORK.second} : $result"), null)
                }
            }
        }
    }
}
