package com.zalvovan;

import com.zalvovan.uiview.CommonWebViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum view's settings, made through Builder. The forum shows in the common web view, which
 * takes the title bar, stroke colour, dim, floating back button, controller bar, progress bar and
 * "not today" settings; rotation follows useRotation.
 */
public class ForumViewConfiguration {
    /** As JSON: 0, 1, 2. */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        private final int value;

        ImmersiveMode(int value) {
            this.value = value;
        }
    }

    /** Which buttons the common web view's controller bar shows; all by default. */
    public static class ControllerBarConfiguration extends CommonWebViewConfiguration.ControllerBarConfiguration {
    }

    public static class Builder {
        private boolean useTitleBar = true;
        private boolean useDetailTitleBar = true;
        private String strokeColor = "#FFCC00";
        private boolean useDim = false;
        private boolean useFloatingBackButton = true;
        private boolean useControllerBar = false;
        private ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();
        private boolean useRotation = true;
        private boolean useProgressBar = true;
        private boolean useNotShowToday = false;
        private boolean useLocalData = false;
        private ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;

        public Builder setUseTitleBar(boolean use) {
            this.useTitleBar = use;
            return this;
        }

        public Builder setUseDetailTitleBar(boolean use) {
            this.useDetailTitleBar = use;
            return this;
        }

        public Builder setStrokeColor(String color) {
            this.strokeColor = color;
            return this;
        }

        public Builder setUseDim(boolean use) {
            this.useDim = use;
            return this;
        }

        public Builder setUseFloatingBackButton(boolean use) {
            this.useFloatingBackButton = use;
            return this;
        }

        public Builder setUseControllerBar(boolean use) {
            this.useControllerBar = use;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration configuration) {
            this.controllerBarConfiguration = configuration;
            return this;
        }

        public Builder setUseRotation(boolean use) {
            this.useRotation = use;
            return this;
        }

        public Builder setUseProgressBar(boolean use) {
            this.useProgressBar = use;
            return this;
        }

        public Builder setUseNotShowToday(boolean use) {
            this.useNotShowToday = use;
            return this;
        }

        public Builder setUseLocalData(boolean use) {
            this.useLocalData = use;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode mode) {
            this.useImmersiveSticky = mode;
            return this;
        }

        public ForumViewConfiguration build() {
            return new ForumViewConfiguration(this);
        }
    }

    private final Builder values;

    private ForumViewConfiguration(Builder builder) {
        Builder copy = new Builder();
        copy.useTitleBar = builder.useTitleBar;
        copy.useDetailTitleBar = builder.useDetailTitleBar;
        copy.strokeColor = builder.strokeColor;
        copy.useDim = builder.useDim;
        copy.useFloatingBackButton = builder.useFloatingBackButton;
        copy.useControllerBar = builder.useControllerBar;
        copy.controllerBarConfiguration = builder.controllerBarConfiguration;
        copy.useRotation = builder.useRotation;
        copy.useProgressBar = builder.useProgressBar;
        copy.useNotShowToday = builder.useNotShowToday;
        copy.useLocalData = builder.useLocalData;
        copy.useImmersiveSticky = builder.useImmersiveSticky;
        this.values = copy;
    }

    boolean isUseRotation() {
        return values.useRotation;
    }

    /** The common web view's settings of this configuration. */
    CommonWebViewConfiguration toCommonWebViewConfiguration() {
        return new CommonWebViewConfiguration.Builder().setUseTitleBar(values.useTitleBar).setStrokeColor(values.strokeColor)
                .setUseDim(values.useDim).setUseFloatingBackButton(values.useFloatingBackButton).setUseControllerBar(values.useControllerBar)
                .setControllerBarConfiguration(values.controllerBarConfiguration).setUseProgressBar(values.useProgressBar).setUseNotShowToday(values.useNotShowToday).build();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("useTitleBar", values.useTitleBar).put("useDetailTitleBar", values.useDetailTitleBar).put("strokeColor", values.strokeColor)
                    .put("useDim", values.useDim).put("useFloatingBackButton", values.useFloatingBackButton)
                    .put("useControllerBar", values.useControllerBar).put("controllerBarConfiguration", values.controllerBarConfiguration.toJSONObject())
                    .put("useRotation", values.useRotation).put("useProgressBar", values.useProgressBar)
                    .put("useNotShowToday", values.useNotShowToday).put("useLocalData", values.useLocalData)
                    .put("useImmersiveSticky", values.useImmersiveSticky.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "ForumViewConfiguration=" + toJSONObject();
    }
}
