/*
 * Integer codes for network type and connection state, used by NetworkInfo results and its
 * Callback.
 */
package com.zalvovan.util.network;

public class Constant {
    /**
     * In each group, zero means the state could not be told.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_MOBILE = 1;
    public static final int NETWORK_TYPE_WIFI = 2;

    public static final int NETWORK_CONNECTION_UNKNOWN = 0;
    public static final int NETWORK_CONNECTION_DISCONNECTED = 1;
    public static final int NETWORK_CONNECTION_CONNECTING = 2;
    public static final int NETWORK_CONNECTION_CONNECTED = 3;

    public Constant() {

    }
}
