/*
 * Reads the device's active network through ConnectivityManager and turns it into the integer
 * codes in Constant, plus a signal strength in [0, 1] or -1. A process-wide singleton holds one
 * Callback and a check flag. The Async methods return at once while the flag is off; otherwise
 * they compute on the calling thread and push results to the callback. The plain getters return
 * values without looking at the flag. Signal strength needs the type first, because Wi-Fi and
 * mobile are measured through different system services.
 */
package com.zalvovan.util.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkInfo {
    /**
     * Only one listener at a time: setCallback replaces it, and with null the results are computed
     * but dropped.
     */
    private Callback callback = null;
    /**
     * Gates only the Async methods; it starts false, so nothing is delivered until startCheck.
     */
    private boolean check = false;

    public static NetworkInfo getInstance() {
        return Holder.instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isChecking() {
        return this.check;
    }

    public void startCheck() {
        this.check = true;
    }

    public void stopCheck() {
        this.check = false;
    }

    /**
     * Runs on the caller's thread; the callback fires before this method returns.
     */
    public void getNetworkTypeAsync(Context context) {
        if (!this.check) {
            return;
        }

        android.net.NetworkInfo networkInfo = this.getActiveNetworkInfo(context);
        int type = this.getNetworkType(networkInfo);
        if (callback != null) {
            callback.onGetNetworkType(type);
        }
    }

    public int getNetworkType(Context context) {
        android.net.NetworkInfo networkInfo = this.getActiveNetworkInfo(context);
        return getNetworkType(networkInfo);
    }

    private int getNetworkType(android.net.NetworkInfo networkInfo) {
        int type = Constant.NETWORK_TYPE_UNKNOWN;
        if (networkInfo != null) {
            // Mobile and mobile DUN count as mobile, and Wi-Fi and WiMAX count as Wi-Fi; any other
            // type, and a null info, stay UNKNOWN.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    type = Constant.NETWORK_TYPE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    type = Constant.NETWORK_TYPE_WIFI;
                    break;
            }
        }

        return type;
    }

    public void getNetworkConnectionAsync(Context context) {
        if (!this.check) {
            return;
        }

        android.net.NetworkInfo networkInfo = this.getActiveNetworkInfo(context);
        int connection = this.getNetworkConnection(networkInfo);
        if (callback != null) {
            callback.onGetNetworkConnection(connection);
        }
    }

    public int getNetworkConnection(Context context) {
        android.net.NetworkInfo networkInfo = this.getActiveNetworkInfo(context);
        return getNetworkConnection(networkInfo);
    }

    private int getNetworkConnection(android.net.NetworkInfo networkInfo) {
        int connection = Constant.NETWORK_CONNECTION_UNKNOWN;
        // Order matters: isConnectedOrConnecting is also true when connected, so CONNECTED is
        // tested first. A non-null info that is neither stays UNKNOWN, while no active network at
        // all gives DISCONNECTED.
        if (networkInfo == null) {
            connection = Constant.NETWORK_CONNECTION_DISCONNECTED;
        } else if (networkInfo.isConnected()) {
            connection = Constant.NETWORK_CONNECTION_CONNECTED;
        } else if (networkInfo.isConnectedOrConnecting()) {
            connection = Constant.NETWORK_CONNECTION_CONNECTING;
        }

        return connection;
    }

    public void getNetworkSignalStrengthAsync(Context context) {
        if (!this.check) {
            return;
        }

        double strength = this.getNetworkSignalStrength(context);
        if (callback != null) {
            callback.onGetNetworkSignalStrength(strength);
        }
    }

    public double getNetworkSignalStrength(Context context) {
        int networkType = this.getNetworkType(context);
        return getNetworkSignalStrength(context, networkType);
    }

    public double getNetworkSignalStrength(Context context, int networkType) {
        double ret = -1;
        // Without coarse location permission the result is -1, before any Wi-Fi or cell info is
        // read.
        boolean permission = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (!permission) {
            return ret;
        }

        // Five buckets give levels 0 to 4, so getSignalStrength divides by 4.
        final int maxLevel = 5;
        if (networkType == Constant.NETWORK_TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int rssi = wifiInfo.getRssi();
            int level = WifiManager.calculateSignalLevel(rssi, maxLevel);
            ret = this.getSignalStrength(level, maxLevel);
        } else if (networkType == Constant.NETWORK_TYPE_MOBILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                // ret is overwritten for each registered cell of a known kind, so the last such
                // cell in the list decides. Null, unregistered or other cell kinds are skipped,
                // and with none left the result is -1.
                for (int i = 0; i < cellInfoList.size(); i++) {
                    CellInfo cellInfo = cellInfoList.get(i);
                    if (cellInfo == null || !cellInfo.isRegistered()) {
                        continue;
                    }

                    if (cellInfo instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                        ret = this.getSignalStrength(cellInfoLte.getCellSignalStrength().getLevel(), maxLevel);
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                        ret = this.getSignalStrength(cellInfoWcdma.getCellSignalStrength().getLevel(), maxLevel);
                    } else if (cellInfo instanceof CellInfoGsm) {
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                        ret = this.getSignalStrength(cellInfoGsm.getCellSignalStrength().getLevel(), maxLevel);
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                        ret = this.getSignalStrength(cellInfoCdma.getCellSignalStrength().getLevel(), maxLevel);
                    }
                }
            }
        }

        return ret;
    }

    public void getAllInfoAsync(Context context) {
        if (!this.check) {
            return;
        }

        // One snapshot feeds both type and connection, and the signal reading reuses that type, so
        // the three values agree; they reach the callback in the order type, connection, strength.
        android.net.NetworkInfo networkInfo = this.getActiveNetworkInfo(context);

        int type = this.getNetworkType(networkInfo);
        int connection = this.getNetworkConnection(networkInfo);
        double strength = this.getNetworkSignalStrength(context, type);

        if (callback != null) {
            callback.onGetNetworkType(type);
            callback.onGetNetworkConnection(connection);
            callback.onGetNetworkSignalStrength(strength);
        }
    }

    private android.net.NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; both private mappers accept null.
        return connectivityManager.getActiveNetworkInfo();
    }

    // Maps a level in [0, maxLevel) to [0, 1]; level 0 is reported as -1.
    private double getSignalStrength(int level, int maxLevel) {
        double ret = -1;
        if (level != 0) {
            // With maxLevel 5, level 3 gives 3 / 4 = 0.75 and level 4 gives 1.0, so a valid
            // reading is never below 0.25.
            ret = (double) level * 1.0f / (maxLevel - 1);
        }

        return ret;
    }

    /**
     * Built when getInstance first loads Holder; class initialisation by the JVM makes this one
     * instance per class loader.
     */
    private static class Holder {
        private static final NetworkInfo instance = new NetworkInfo();
    }
}
