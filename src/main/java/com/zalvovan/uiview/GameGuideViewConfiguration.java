/*
 * Holds the display options for the game guide dialog. A Builder starts from defaults, some of
 * them read from session values, and lets callers override each option. build() copies the options
 * into a configuration that has getters only. toJSONObject turns it into JSON, nesting the
 * controller bar settings and writing the immersive mode as its int value.
 * ControllerBarConfiguration holds the five controller bar button switches and, unlike the outer
 * class, has setters.
 */
package com.zalvovan.uiview;

import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGuideViewConfiguration {
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private String strokeColor;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    private ImmersiveMode useImmersiveSticky;


    /**
     * Copies each field from the builder. controllerBarConfiguration is the same object the
     * builder held, so later setter calls on it show up here too.
     */
    private GameGuideViewConfiguration(Builder builder) {
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.useDim = builder.useDim;
        this.strokeColor = builder.strokeColor;
        this.useFloatingBackButton = builder.useFloatingBackButton;
        this.useControllerBar = builder.useControllerBar;
        this.controllerBarConfiguration = builder.controllerBarConfiguration;
        this.useRotation = builder.useRotation;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useLocalData = builder.useLocalData;
        this.useImmersiveSticky = builder.useImmersiveSticky;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    @Deprecated
    public boolean isUseDetailTitleBar() {
        return useDetailTitleBar;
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

    public boolean isUseRotation() {
        return useRotation;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return useNotShowToday;
    }

    public boolean isUseLocalData() {
        return useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * controllerBarConfiguration and useImmersiveSticky are dereferenced, so both must be
     * non-null; the Builder defaults make them so, but its setters accept null. A null strokeColor
     * leaves its key out, because put with a null value removes the mapping. On a JSONException,
     * the object built so far is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("useTitleBar", useTitleBar);
            jsonObject.put("useDetailTitleBar", useDetailTitleBar);
            jsonObject.put("strokeColor", strokeColor);
            jsonObject.put("useDim", useDim);
            jsonObject.put("useFloatingBackButton", useFloatingBackButton);
            jsonObject.put("useControllerBar", useControllerBar);
            jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
            jsonObject.put("useRotation", useRotation);
            jsonObject.put("useProgressBar", useProgressBar);
            jsonObject.put("useNotShowToday", useNotShowToday);
            jsonObject.put("useLocalData", useLocalData);
            // Writes 0, 1 or 2 according to the enum below, not the constant's name.
            jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The no-argument constructor enables every button; the five-argument constructor sets each
     * one explicitly.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration() {
            this.useBack = true;
            this.useForward = true;
            this.useRefresh = true;
            this.useBrowser = true;
            this.useShare = true;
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

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * The JSON keys match the field names.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("useBack", useBack);
                jsonObject.put("useForward", useForward);
                jsonObject.put("useRefresh", useRefresh);
                jsonObject.put("useBrowser", useBrowser);
                jsonObject.put("useShare", useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Fields without an initializer are set in the constructor; the rest start false.
     */
    public static class Builder {
        private boolean useTitleBar = false; // 게임가이드 타이틀 View
        private boolean useDetailTitleBar = false; // 게임가이드 상세탭 타이틀 View. 사용하지 않는다.
        private String strokeColor; // 게임가이드에서 foucsed 되었을 경우 테두리 색
        private boolean useDim = false; // 게임가이드 배경 Dim 여부
        private boolean useFloatingBackButton; // 게임가이드 back button
        private boolean useControllerBar; // 게임가이드 Webview 컨트롤바 제공 여부
        private ControllerBarConfiguration controllerBarConfiguration; // 게임가이드 Webview 컨트롤바 제공 시 각 버튼에 활성화 여부
        private boolean useRotation;
        private boolean useProgressBar; // 게임가이드 Progress Bar 여부
        private boolean useNotShowToday; // 오늘 더이상 보지 않기 가능 여부
        private boolean useLocalData;    // 오늘 더이상 보지 않기 타이밍 설정
        private ImmersiveMode useImmersiveSticky; // 몰입 모드 사용 여부

        /**
         * Reads defaults from session values; setters called afterwards override them.
         */
        public Builder() {
            SessionImpl session = SessionImpl.getInstance();
            String strokeColor = session.getUrl("strokeColor");
            if (TextUtils.isEmpty(strokeColor)) {
                // An empty or missing strokeColor session value falls back to this default.
                this.strokeColor = "#FFCC00";
            } else {
                this.strokeColor = strokeColor;
            }

            String useFloatingBackButton = session.getUrl("gameGuideFloatingBackButton");
            // Only the text "true", in any letter case, turns the option on: "TRUE" gives true,
            // while "yes" or an empty value gives false. gameGuideRotation below follows the same
            // rule.
            if (TextUtils.isEmpty(useFloatingBackButton) || !useFloatingBackButton.equalsIgnoreCase("true")) {
                this.useFloatingBackButton = false;
            } else {
                this.useFloatingBackButton = true;
            }

            // The controller bar is off by default, but a configuration with every button enabled
            // is still supplied, so toJSONObject always has one.
            this.useControllerBar = false;
            this.controllerBarConfiguration = new ControllerBarConfiguration();

            String rotation = session.getUrl("gameGuideRotation");
            if (TextUtils.isEmpty(rotation) || !rotation.equalsIgnoreCase("true")) {
                this.useRotation = false;
            } else {
                this.useRotation = true;
            }

            // The progress bar is the only option that is on by default without a session value.
            this.useProgressBar = true;
            this.useNotShowToday = false;
            this.useLocalData = false;
            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        @Deprecated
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

        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        public Builder setControllerBarConfiguration(ControllerBarConfiguration configuration) {
            this.controllerBarConfiguration = configuration;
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

        /**
         * Each call makes a new configuration from the builder's current values, so one builder
         * can be reused.
         */
        public GameGuideViewConfiguration build() {
            return new GameGuideViewConfiguration(this);
        }
    }

    /**
     * Each mode carries the int that toJSONObject writes via getValue.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        private ImmersiveMode(int value) {
            this.value = value;
        }

        int value;

        public int getValue() {
            return value;
        }
    }
}
