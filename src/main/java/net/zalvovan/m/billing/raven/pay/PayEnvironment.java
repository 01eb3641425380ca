package net.zalvovan.m.billing.raven.pay;

import android.content.Context;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * 결제 서버 주소: by zone (dev/real), or the host given in the application meta-data.
 */
public class PayEnvironment {

    private static final String PAY_HOST_META_KEY = "net.zalvovan.m.billing.raven.pay.host";
    private static final String PAY_HOST__DEV = "pay-dev.example";
    private static final String PAY_HOST__REL = "pay.example";
    private static final String HOST_PROTOCOL = "https://";

    private final String baseUrl;

    private PayEnvironment(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Null when the zone is unknown; the request then fails as unreachable. */
    private String url(String path) {
        return baseUrl == null ? null : baseUrl + path;
    }

    public String getTransactionUrl() {
        return url("/pay/transaction");
    }

    public String getVerifyUrl() {
        return url("/pay/verify");
    }

    public String getFraudUrl() {
        return url("/pay/antifraud");
    }

    public static class Builder {

        public PayEnvironment build(Context context) {
            String host = Utility.getMetaData(context, PAY_HOST_META_KEY);
            if (host == null && "dev".equalsIgnoreCase(IAP.getZone())) {
                host = PAY_HOST__DEV;
            } else if (host == null && "real".equalsIgnoreCase(IAP.getZone())) {
                host = PAY_HOST__REL;
            }
            return new PayEnvironment(host == null ? null : HOST_PROTOCOL + host);
        }
    }
}
