package com.zalvovan.auth

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The signed-in player's auth data (for example "shownTermsOfService", set once the player has
 * agreed to the current terms), with listeners that hear which keys changed, and the data before
 * and after.
 */
object AuthDataManager {
    private val listeners = CopyOnWriteArrayList<(Set<String>, Map<String, *>, Map<String, *>) -> Unit>()
    private var data: Map<String, Any?> = emptyMap()

    fun addListener(listener: (Set<String>, Map<String, *>, Map<String, *>) -> Unit) {
        listeners.add(listener)
    }

    /** Sets the value of the key; the listeners hear of it if it changed. */
    fun put(key: String, value: Any?) {
        val before: Map<String, Any?>
        val after: Map<String, Any?>
        synchronized(this) {
            if (data[key] == value) return
            before = data
            after = data + (key to value)
            data = after
        }
        listeners.forEach { it(setOf(key), before, after) }
    }
}
