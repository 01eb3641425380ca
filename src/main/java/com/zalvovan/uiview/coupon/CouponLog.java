package com.zalvovan.uiview.coupon;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.notice.NoticeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The coupon's platform logs: the kit's version (sendNewVersion, as every kit sends it) and each
 * opening of the coupon page.
 */
public class CouponLog extends NoticeLog {

    public static final int COUPON = 103;

    public static void showCoupon() {
        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        LogImpl.getInstance().sendPlatformLog(COUPON, 1, logMap);
    }
}
