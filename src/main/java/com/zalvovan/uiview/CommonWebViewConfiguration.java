package com.zalvovan.uiview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the common web view shows, built with CommonWebViewConfiguration.Builder and given to
 * CommonWebView.show: title bar with its stroke colour, dim, floating back button, controller bar,
 * progress bar and the "not today" menu. The coupon's dialog, a common web view, is built from
 * its CouponViewConfiguration.
 */
public class CommonWebViewConfiguration {
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            this(true, true, true, true, true);
        }

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /** The buttons under the keys that the Unity bridges read. */
        public JSONObject toJSONObject() throws JSONException {
            return new JSONObject().put("useBack", useBack).put("useForward", useForward).put("useRefresh", useRefresh)
                    .put("useBrowser", useBrowser).put("useShare", useShare);
        }

        @Override
        public String toString() {
            return "{useBack=" + useBack + ",useForward=" + useForward + ",useRefresh=" + useRefresh
                    + ",useBrowser=" + useBrowser + ",useShare=" + useShare + "}";
        }
    }

    public static class Builder {
        private boolean useTitleBar = true;
        private String strokeColor = "#FFCC00";
        private boolean useDim = false;
        private boolean useFloatingBackButton = true;
        private boolean useControllerBar = false;
        private ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();
        private boolean useProgressBar = true;
        private boolean useNotShowToday = false;

        public Builder setUseTitleBar(boolean use) {
            useTitleBar = use;
            return this;
        }

        public Builder setStrokeColor(String color) {
            strokeColor = color;
            return this;
        }

        public Builder setUseDim(boolean use) {
            useDim = use;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean use) {
            useFloatingBackButton = use;
            return this;
        }

        public Builder setUseControllerBar(boolean use) {
            useControllerBar = use;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration config) {
            controllerBarConfiguration = config;
            return this;
        }

        public Builder setUseProgressBar(boolean use) {
            useProgressBar = use;
            return this;
        }

        public Builder setUseNotShowToday(boolean use) {
            useNotShowToday = use;
            return this;
        }

        public CommonWebViewConfiguration build() {
            return new CommonWebViewConfiguration(this);
        }
    }

    private final boolean useTitleBar;
    private final String strokeColor;
    private final boolean useDim;
    private final boolean useFloatingBackButton;
    private final boolean useControllerBar;
    private final ControllerBarConfiguration controllerBarConfiguration;
    private final boolean useProgressBar;
    private final boolean useNotShowToday;

    private CommonWebViewConfiguration(Builder builder) {
        useTitleBar = builder.useTitleBar;
        strokeColor = builder.strokeColor;
        useDim = builder.useDim;
        useFloatingBackButton = builder.useFloatingBackButton;
        useControllerBar = builder.useControllerBar;
        controllerBarConfiguration = builder.controllerBarConfiguration;
        useProgressBar = builder.useProgressBar;
        useNotShowToday = builder.useNotShowToday;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    @Override
    public String toString() {
        return "CommonWebViewConfiguration={useTitleBar=" + useTitleBar + ",strokeColor=" + strokeColor
                + ",useDim=" + useDim + ",useFloatingBackButton=" + useFloatingBackButton
                + ",useControllerBar=" + useControllerBar + ",controllerBarConfiguration=" + controllerBarConfiguration
                + ",useProgressBar=" + useProgressBar + ",useNotShowToday=" + useNotShowToday + "}";
    }
}
