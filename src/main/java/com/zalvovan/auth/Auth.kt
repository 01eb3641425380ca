package com.zalvovan.auth

import android.app.Activity
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.base.PlatformDetails
import com.zalvovan.core.SessionImpl
import com.zalvovan.util.Utils

/**
 * The player of a channel account that the game has signed in to itself (a Credential): whom the
 * account is linked to, linking it to the signed-in player, and loading its player on this device.
 * Each call needs a signed-in session.
 */
class Auth {

    interface FetchLinkedStateListener {
        fun onFetch(result: Result, linkedState: LinkedState, linkedPlayer: Player?)
    }

    interface LinkListener {
        fun onLink(result: Result)
    }

    interface LoadListener {
        fun onLoad(result: Result)
    }

    private val session = SessionImpl.getInstance()

    private fun check(activity: Activity?, credential: Credential): Result? = when {
        activity == null -> Result(196610, -109003, "Activity is null")
        session.gameToken.isNullOrEmpty() -> Result(196609, "Not authenticated")
        credential.userId.isNullOrEmpty() -> Result(196610, "userId is empty")
        else -> null
    }

    private fun path(credential: Credential, request: String) = "/channels/${credential.channelCode}/${credential.userId}/$request"

    fun fetchLinkedStateWithCredential(activity: Activity?, credential: Credential, listener: FetchLinkedStateListener?) {
        Log.APICalled("void Auth.fetchLinkedStateWithCredential(Activity activity, Credential credential, FetchLinkedStateListener listener)", credential.toString())
        val error = check(activity, credential)
        if (error != null) {
            listener?.onFetch(error, LinkedState.Unknown, null)
            return
        }
        session.post(path(credential, "player"), mapOf("gameCode" to Configuration.getGameCode())) { result, json ->
            val playerID = json.optString("playerId")
            val linkedState = when {
                !result.isSuccess -> LinkedState.Unknown
                playerID.isEmpty() -> LinkedState.NotLinked
                playerID == session.playerID -> LinkedState.LinkedToCurrentPlayer
                else -> LinkedState.LinkedToOtherPlayer
            }
            val linkedPlayer = if (result.isSuccess && playerID.isNotEmpty()) Player(playerID, json.optString("region")) else null
            listener?.onFetch(result, linkedState, linkedPlayer)
        }
    }

    /** Links the account to the signed-in player, moving it from any other. */
    fun linkWithCredential(activity: Activity?, credential: Credential, listener: LinkListener?) {
        Log.APICalled("void Auth.linkWithCredential(Activity activity, Credential credential, LinkListener listener)", credential.toString())
        val error = check(activity, credential)
        if (error != null) {
            listener?.onLink(error)
            return
        }
        ChannelNetwork.setChannel(PlatformDetails.gateWayUrl, Configuration.getGameCode(), session.playerID, session.deviceKey, null,
            credential.channelCode, credential.userId, Utils.getAndroidID(activity), credential.authParams.mapValues { it.value?.toString() }) { result, json ->
            listener?.onLink(SessionImpl.serverResult(result, json))
        }
    }

    /** Signs this device in as the account's player. */
    fun loadWithCredential(activity: Activity?, credential: Credential, listener: LoadListener?) {
        Log.APICalled("void Auth.loadWithCredential(Activity activity, Credential credential, LoadListener listener)", credential.toString())
        val error = check(activity, credential)
        if (error != null) {
            listener?.onLoad(error)
            return
        }
        session.post(path(credential, "load"), mapOf("gameCode" to Configuration.getGameCode(), "deviceKey" to session.deviceKey)) { result, json ->
            if (result.isSuccess)
                session.applyPlayer(json)
            listener?.onLoad(result)
        }
    }

    fun getCurrentPlayer(activity: Activity?): Player = Player(session.playerID, session.region)
}
