package com.zalvovan.auth

import org.json.JSONObject

/**
 * A player of the game, as the auth calls give it.
 */
class Player(val playerID: String?, val region: String?) {

    fun toJSONObject(): JSONObject = JSONObject().put("playerId", playerID).put("region", region)
}
