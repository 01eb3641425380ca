/*
 * Receives the network type, connection state and signal strength that NetworkInfo reports.
 */
package com.zalvovan.util.network;

public interface Callback {
    void onGetNetworkType(int type);
    void onGetNetworkConnection(int connection);
    void onGetNetworkSignalStrength(double strength);
}
