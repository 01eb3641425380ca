package net.zalvovan.m.billing.raven.network;

import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;

public class Network {

    /** POSTs the SKU query JSON to the product server. */
    public void sendSkuList(String url, String json, final OnSkuListCallback callback) {
        new NetworkThread(new NetworkEnvironment(url, "POST"), null, new NetworkCallback() {
            @Override
            public void onReceive(int statusCode, String result) {
                callback.onSkuList(statusCode, result);
            }
        }).start(json);
    }
}
