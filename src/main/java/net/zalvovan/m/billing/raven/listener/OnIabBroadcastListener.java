package net.zalvovan.m.billing.raven.listener;

public interface OnIabBroadcastListener {
    void receivedBroadcast();
}
