/*
 * Picks the deeplink segment handler for a path segment name, ignoring case, so "SkuList" and
 * "skulist" both give a SkuListSegment.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.factory;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.PurchaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuIdsSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.segment.SkuListSegment;

public class SegmentFactory {

    public static ISegment newInstance(String segment) {

        ISegment object = null;

        // Input that Utility.isEmpty treats as empty, and any name other than purchase, skulist or
        // skuids, gives null, so callers must check for null before using the result.
        if (Utility.isEmpty(segment) == false) {
            if (segment.equalsIgnoreCase("purchase")) {
                object = new PurchaseSegment();
            }
            else if (segment.equalsIgnoreCase("skulist")) {
                object = new SkuListSegment();
            }
            else if (segment.equalsIgnoreCase("skuids")) {
                object = new SkuIdsSegment();
            }
        }

        return object;
    }
}
