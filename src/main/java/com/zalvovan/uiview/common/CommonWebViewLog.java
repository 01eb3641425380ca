package com.zalvovan.uiview.common;

import com.zalvovan.uiview.notice.NoticeLog;

/**
 * The common web view's platform logs: the kit's version (sendNewVersion, as every kit sends it).
 */
public class CommonWebViewLog extends NoticeLog {
}
