package com.zalvovan.auth

import com.zalvovan.Result
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import org.json.JSONObject

/**
 * The auth calls of the channels that answer in JSON objects. Linking a channel user to a player
 * is the same request as network.ChannelNetwork.setChannel, made there.
 */
object ChannelNetwork {

    /**
     * Links the channel user playerChannelIdentification to the player; the callback gets the
     * answer's JSON object, {} when it has none, on failure too.
     */
    fun setChannel(
        gateWayUrl: String?,
        gameCode: String?,
        playerID: String?,
        deviceKey: String?,
        channelName: String?,
        channelCode: Int,
        playerChannelIdentification: String?,
        nmDeviceKey: String?,
        header: Map<String, String?>,
        callback: (Result, JSONObject) -> Unit
    ) {
        com.zalvovan.network.ChannelNetwork.setChannel(header, gateWayUrl, channelCode.toString(), channelName, gameCode,
            playerID, deviceKey, playerChannelIdentification, nmDeviceKey,
            HttpAsyncTask.HttpAsyncTaskListener { result, data -> callback(result, SessionImpl.parse(result, data)) })
    }
}
