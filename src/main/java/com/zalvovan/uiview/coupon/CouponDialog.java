package com.zalvovan.uiview.coupon;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CouponViewConfiguration;
import com.zalvovan.uiview.common.CommonWebViewClient;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.common.CommonWebViewLayout;

/**
 * The coupon page: a common web view on couponUrl, laid out after the coupon's view configuration.
 * The page's links run as in the common web view (other games run through the session's
 * gameInfoUrl), but a link to another kit closes the coupon and calls back the coupon's caller, or
 * the coupon, and an app.event.manager link closes the coupon.
 */
public class CouponDialog extends CommonWebViewDialog {
    private static final String COUPON_KIT = "coupon";

    public CouponDialog(Activity activity, int theme, String couponUrl, String gameInfoUrl, CouponViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme, couponUrl, toCommonWebViewConfiguration(configuration), listener);
    }

    private static CommonWebViewConfiguration toCommonWebViewConfiguration(CouponViewConfiguration configuration) {
        CouponViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
        return new CommonWebViewConfiguration.Builder()
                .setUseTitleBar(configuration.isUseTitleBar())
                .setStrokeColor(configuration.getStrokeColor())
                .setUseDim(configuration.isUseDim())
                .setUseFloatingBackButton(configuration.isUseFloatingBackButton())
                .setUseControllerBar(configuration.isUseControllerBar())
                .setControllerBarConfiguration(new CommonWebViewConfiguration.ControllerBarConfiguration(
                        bar.isUseBack(), bar.isUseForward(), bar.isUseRefresh(), bar.isUseBrowser(), bar.isUseShare()))
                .setUseProgressBar(configuration.isUseProgressBar())
                .setUseNotShowToday(configuration.isUseNotShowToday())
                .build();
    }

    @Override
    protected CommonWebViewClient newWebViewClient(CommonWebViewLayout layout, CommonWebViewConfiguration configuration) {
        return new CommonWebViewClient(activity, layout, configuration, listener) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (!CouponDeepLinkManager.getScheme().equalsIgnoreCase(uri.getScheme()) || host == null || host.equalsIgnoreCase("nmwebview")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (host.equalsIgnoreCase("app.event.manager")) {
                    CouponDeepLinkManager.startDeepLink(uri);
                    close();
                } else {
                    String callback = Coupon.getInstance().getCallback();
                    CouponDeepLinkManager.startDeepLink(CouponDeepLinkManager.appendCallback(
                            CouponDeepLinkManager.appendClose(url).toString(), TextUtils.isEmpty(callback) ? COUPON_KIT : callback));
                }
                return true;
            }
        };
    }
}
