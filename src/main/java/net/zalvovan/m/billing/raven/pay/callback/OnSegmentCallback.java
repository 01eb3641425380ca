package net.zalvovan.m.billing.raven.pay.callback;

import java.util.Map;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnSegmentCallback {
    void onSegment(IAPResult iapResult, Map<String, String> extras);
}
