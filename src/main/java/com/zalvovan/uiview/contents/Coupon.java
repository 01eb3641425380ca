package com.zalvovan.uiview.contents;

import com.zalvovan.UIView;
import com.zalvovan.uiview.CouponViewConfiguration;
import com.zalvovan.uiview.WebViewConfig;

/** The coupon page, shown by the Coupon kit at its location; a config becomes the kit's view configuration. */
public class Coupon extends Contents {
    @Override
    protected void open(WebViewConfig config) {
        if (config.toJSONObject().length() > 0)
            com.zalvovan.uiview.Coupon.setViewConfiguration(new CouponViewConfiguration.Builder().setJSONObject(config.toJSONObject()).build());
        UIView.show(com.zalvovan.uiview.Coupon.COUPON, kitListener());
    }

    @Override
    protected void closeInKit() {
        com.zalvovan.uiview.Coupon.getInstance().close();
    }
}
