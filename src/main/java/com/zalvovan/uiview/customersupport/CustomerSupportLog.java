package com.zalvovan.uiview.customersupport;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.notice.NoticeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The customer support's platform logs: the kit's version (sendNewVersion, as every kit sends it)
 * and each opening of the help desk.
 */
public class CustomerSupportLog extends NoticeLog {

    public static final int CUSTOMER_SUPPORT = 106;

    public static void showConsultView() {
        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        LogImpl.getInstance().sendPlatformLog(CUSTOMER_SUPPORT, 1, logMap);
    }
}
