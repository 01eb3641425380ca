package com.zalvovan.uiview.cafe;

import com.zalvovan.uiview.notice.NoticeLog;

/**
 * The cafe's platform logs: the kit's version (sendNewVersion, as every kit sends it).
 */
public class CafeLog extends NoticeLog {
}
