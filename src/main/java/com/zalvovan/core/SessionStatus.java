package com.zalvovan.core;

/**
 * Where the session is in its start-up: NONE before the gateway is asked, INITIALIZING while it
 * is, INITIALIZED once its URLs and settings have arrived.
 */
public enum SessionStatus {
    NONE,
    INITIALIZING,
    INITIALIZED;

    /** Below zero when this status comes before the other one. */
    public int compare(SessionStatus other) {
        return ordinal() - other.ordinal();
    }
}
