package com.zalvovan.base

import com.zalvovan.core.SessionImpl

/**
 * The platform's addresses that the session's URL map gives.
 */
object PlatformDetails {

    /** The API gateway of the auth calls: the map's "gateWayUrl". */
    val gateWayUrl: String?
        get() = SessionImpl.getInstance().getUrl("gateWayUrl")
}
