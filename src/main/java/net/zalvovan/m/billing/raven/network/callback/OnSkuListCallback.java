package net.zalvovan.m.billing.raven.network.callback;

public interface OnSkuListCallback {
    /** httpCode 0 means OK. */
    void onSkuList(int httpCode, String skuList);
}
