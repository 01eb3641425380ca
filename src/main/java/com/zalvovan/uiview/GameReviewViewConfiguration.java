package com.zalvovan.uiview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View settings of the game review, built with Builder and set with
 * GameReview.setViewConfiguration (the Unity bridge reads them from JSON and writes them back with
 * toJSONObject).
 */
public class GameReviewViewConfiguration {
    private final JSONObject values;

    private GameReviewViewConfiguration(Builder builder) {
        values = new JSONObject();
        try {
            values.put("useTitleBar", builder.useTitleBar);
            values.put("useDetailTitleBar", builder.useDetailTitleBar);
            values.put("strokeColor", builder.strokeColor);
            values.put("useDim", builder.useDim);
            values.put("useControllerBar", builder.useControllerBar);
            values.put("controllerBarConfiguration", builder.controllerBarConfiguration.toJSONObject());
            values.put("useRotation", builder.useRotation);
            values.put("useProgressBar", builder.useProgressBar);
            values.put("useNotShowToday", builder.useNotShowToday);
            values.put("useLocalData", builder.useLocalData);
            values.put("useImmersiveSticky", builder.useImmersiveSticky.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The settings under the keys that the Unity bridge reads; the immersive mode as its number. */
    public JSONObject toJSONObject() {
        return values;
    }

    /** Which buttons the controller bar shows; all by default. */
    public static class ControllerBarConfiguration extends CommonWebViewConfiguration.ControllerBarConfiguration {
    }

    public static class Builder {
        private boolean useTitleBar = true;
        private boolean useDetailTitleBar = true;
        private String strokeColor = "#FFCC00";
        private boolean useDim = false;
        private boolean useControllerBar = false;
        private ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();
        private boolean useRotation = true;
        private boolean useProgressBar = true;
        private boolean useNotShowToday = false;
        private boolean useLocalData = false;
        private ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        public Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }

        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration(this);
        }
    }

    /** The numbers are the ones the Unity bridge sends (useImmersiveSticky). */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        final int value;

        ImmersiveMode(int value) {
            this.value = value;
        }
    }
}
