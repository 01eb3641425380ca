package com.zalvovan.pushnotification

import org.json.JSONException
import org.json.JSONObject

/**
 * What a notification shows and carries: title (the app's name when null), body, small icon
 * (a drawable's name, the app's icon when null) and the data handed to the app when it is opened.
 */
class PushNotificationPayload(
    val title: String?,
    val body: String,
    val icon: String?,
    val data: JSONObject = JSONObject()
) {

    fun toJSONObject(): JSONObject = JSONObject()
        .put("title", title)
        .put("body", body)
        .put("icon", icon)
        .put("data", data)

    override fun toString(): String = "PushNotificationPayload" + toJSONObject()

    companion object {
        /** Reads {title?, body, icon?, data?}; throws when body is missing. */
        @Throws(JSONException::class)
        fun fromJSONObject(json: JSONObject): PushNotificationPayload = PushNotificationPayload(
            if (json.has("title")) json.getString("title") else null,
            json.getString("body"),
            if (json.has("icon")) json.getString("icon") else null,
            json.optJSONObject("data") ?: JSONObject()
        )
    }
}
