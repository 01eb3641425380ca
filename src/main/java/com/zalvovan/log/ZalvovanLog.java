package com.zalvovan.log;

import com.zalvovan.uiview.v2.promotion.PromotionLog;

/**
 * The SDK's platform logs of a promotion popup, as Promotion reaches them
 * (ZalvovanLog.closePopupView): PromotionLog's.
 */
public class ZalvovanLog extends PromotionLog {
}
