package net.zalvovan.m.billing.raven.pay.callback;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPayCallback {
    /**
     * dimension: the response code of the step that decided the result (BILL_VERIFY_ERROR when
     * verification failed); extra: the number of purchases settled by a remain flow.
     */
    void onPay(IAPResult iapResult, int dimension, String extra);
}
