package net.zalvovan.m.billing.raven.network;

public interface NetworkCallback {
    /** statusCode 0 is HTTP 200; otherwise the HTTP status, or -1 when the server was not reached. */
    void onReceive(int statusCode, String result);
}
