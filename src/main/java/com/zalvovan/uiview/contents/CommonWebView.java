package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.uiview.WebViewConfig;

import org.json.JSONObject;

/** A web page by its URL, shown by the common web view kit with the config's keys. */
public class CommonWebView extends Contents {
    private final String url;

    public CommonWebView(String url) {
        this.url = url;
    }

    @Override
    protected void open(WebViewConfig config) {
        JSONObject json = config.toJSONObject();
        CommonWebViewConfiguration defaults = new CommonWebViewConfiguration.Builder().build();
        CommonWebViewConfiguration configuration = new CommonWebViewConfiguration.Builder()
                .setUseTitleBar(json.optBoolean("useTitleBar", defaults.isUseTitleBar()))
                .setStrokeColor(json.optString("strokeColor", defaults.getStrokeColor()))
                .setUseDim(json.optBoolean("useDim", defaults.isUseDim()))
                .setUseFloatingBackButton(json.optBoolean("useFloatingBackButton", defaults.isUseFloatingBackButton()))
                .setUseControllerBar(json.optBoolean("useControllerBar", defaults.isUseControllerBar()))
                .setUseProgressBar(json.optBoolean("useProgressBar", defaults.isUseProgressBar()))
                .setUseNotShowToday(json.optBoolean("useNotShowToday", defaults.isUseNotShowToday()))
                .build();
        com.zalvovan.uiview.CommonWebView.show(url, configuration, kitListener());
    }

    @Override
    protected void closeInKit() {
        com.zalvovan.uiview.CommonWebView.getInstance().close();
    }
}
