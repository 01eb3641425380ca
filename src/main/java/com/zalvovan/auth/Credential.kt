package com.zalvovan.auth

/**
 * A channel account that the game has signed in to itself: the channel's code and key, the
 * account's user ID, and the sign-in's parameters for the server (channelAccessToken).
 */
class Credential(val channelCode: Int, val channelKey: String?, val userId: String?, val authParams: Map<String, Any?>) {

    /** Leaves the parameters out: they hold the account's tokens. */
    override fun toString(): String = "Credential{channelCode=$channelCode, channelKey=$channelKey, userId=$userId}"
}
