package net.zalvovan.m.billing.raven.helper;

public interface SmsReceiverListener {
    void onReceive(String sender, String message);
}
