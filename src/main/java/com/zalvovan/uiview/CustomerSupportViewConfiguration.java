/*
 * Holds display options for a customer support view, gathered by a Builder that starts from fixed
 * defaults, can be changed by single setters or by a JSON object, and is turned by build() into an
 * instance that has only getters. For the floating back button and for rotation, the Builder
 * constructor reads a session value first; a "true" or "false" there fixes the option, and later
 * setter or JSON input for it is then ignored with a log line. toJSONObject writes the same keys
 * that Builder.setJSONObject reads, so a configuration can be sent out as JSON and fed back into a
 * new Builder. ControllerBarConfiguration is a nested, mutable set of five button switches with
 * its own JSON read and write.
 */
package com.zalvovan.uiview;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportViewConfiguration {
    /**
     * Three-way switch whose int value is the form used in JSON under useImmersiveSticky; NONE (0)
     * is the Builder default and the fallback for any unknown number.
     */
    public enum ImmersiveMode {
        NONE(0),
        USE(1),
        NOT_USE(2);

        int value;

        ImmersiveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These fields mirror the Builder's and are set once in the private constructor; there are no
     * setters, but the ControllerBarConfiguration object is shared with the Builder and stays
     * mutable.
     */
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private boolean useDim;
    private String strokeColor;
    private boolean useFloatingBackButton;
    private boolean useControllerBar;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useRotation;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useLocalData;
    private ImmersiveMode useImmersiveSticky;

    /**
     * Mutable switches for the controller bar buttons; unlike the outer class it has public
     * setters, so a change made through the object returned by getControllerBarConfiguration is
     * seen by every holder of that same object.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        /**
         * All five buttons are on by default.
         */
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
            return this.useBack;
        }

        public void setUseBack(boolean useBack) {
            this.useBack = useBack;
        }

        public boolean isUseForward() {
            return this.useForward;
        }

        public void setUseForward(boolean useForward) {
            this.useForward = useForward;
        }

        public boolean isUseRefresh() {
            return this.useRefresh;
        }

        public void setUseRefresh(boolean useRefresh) {
            this.useRefresh = useRefresh;
        }

        public boolean isUseBrowser() {
            return this.useBrowser;
        }

        public void setUseBrowser(boolean useBrowser) {
            this.useBrowser = useBrowser;
        }

        public boolean isUseShare() {
            return this.useShare;
        }

        public void setUseShare(boolean useShare) {
            this.useShare = useShare;
        }

        /**
         * Merges rather than replaces: each key missing from the object keeps the current value,
         * and a null object changes nothing. For example {"useShare":false} turns off only the
         * share button.
         */
        public void setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useBack = jsonObject.optBoolean("useBack", this.useBack);
                this.useForward = jsonObject.optBoolean("useForward", this.useForward);
                this.useRefresh = jsonObject.optBoolean("useRefresh", this.useRefresh);
                this.useBrowser = jsonObject.optBoolean("useBrowser", this.useBrowser);
                this.useShare = jsonObject.optBoolean("useShare", this.useShare);
            }
        }

        /**
         * Writes all five switches under the same keys that setJSONObject reads; on a
         * JSONException the stack trace is printed and the partly filled object is still returned.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("useBack", this.useBack);
                jsonObject.put("useForward", this.useForward);
                jsonObject.put("useRefresh", this.useRefresh);
                jsonObject.put("useBrowser", this.useBrowser);
                jsonObject.put("useShare", this.useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public String toString() {
            return "{" +
                    "useBack=" + this.useBack +
                    ",useForward=" + this.useForward +
                    ",useRefresh=" + this.useRefresh +
                    ",useShare=" + this.useShare +
                    "}";
        }
    }

    /**
     * Collects options before build(), and every setter returns this for chaining. The constructor
     * calls SessionImpl.getInstance(), so creating a Builder reads the session.
     */
    public static class Builder {
        private static final String TAG = Builder.class.getName();

        private boolean useTitleBar;
        private boolean useDetailTitleBar;
        private boolean useDim;
        private String strokeColor;
        private boolean useFloatingBackButton;
        private boolean useControllerBar;
        private ControllerBarConfiguration controllerBarConfiguration;
        private boolean useRotation;
        private boolean useProgressBar;
        private boolean useNotShowToday;
        private boolean useLocalData;
        private ImmersiveMode useImmersiveSticky;

        /**
         * True when the session value fixed the option; setUseFloatingBackButton and setJSONObject
         * then leave useFloatingBackButton as it is and only log.
         */
        private boolean gmc2FloatingBackButton;
        /**
         * Same lock as gmc2FloatingBackButton, for useRotation, set by the session value read in
         * the constructor.
         */
        private boolean gmc2Rotation;

        /**
         * Defaults: both title bars on, dim off, stroke color #FFCC00, controller bar off with all
         * its buttons on, progress bar on, not-show-today and local data off, immersive mode NONE.
         */
        public Builder() {
            this.useTitleBar = true;
            this.useDetailTitleBar = true;
            this.useDim = false;
            this.strokeColor = "#FFCC00";

            // Four cases: null or empty leaves the button on and unlocked; "true" or "false" in
            // any letter case sets it and locks it; any other text, such as "yes", falls back to
            // on and unlocked.
            String floatingBackButtonValue = SessionImpl.getInstance().getUrl("customerSupportFloatingBackButton");
            if (TextUtils.isEmpty(floatingBackButtonValue)) {
                this.useFloatingBackButton = true;
                this.gmc2FloatingBackButton = false;
            } else if (floatingBackButtonValue.equalsIgnoreCase("true")) {
                this.useFloatingBackButton = true;
                this.gmc2FloatingBackButton = true;
            } else if (floatingBackButtonValue.equalsIgnoreCase("false")) {
                this.useFloatingBackButton = false;
                this.gmc2FloatingBackButton = true;
            } else {
                this.useFloatingBackButton = true;
                this.gmc2FloatingBackButton = false;
            }

            this.useControllerBar = false;
            // This object is changed in place by setJSONObject and handed by reference to each
            // built configuration, so a Builder reused after build() shares it with the earlier
            // result.
            this.controllerBarConfiguration = new CustomerSupportViewConfiguration.ControllerBarConfiguration();

            // Same four-way rule as the floating back button: for example "FALSE" turns rotation
            // off and locks it, while "0" leaves it on and unlocked.
            String rotationValue = SessionImpl.getInstance().getUrl("customerSupportRotation");
            if (TextUtils.isEmpty(rotationValue)) {
                this.useRotation = true;
                this.gmc2Rotation = false;
            } else if (rotationValue.equalsIgnoreCase("true")) {
                this.useRotation = true;
                this.gmc2Rotation = true;
            } else if (rotationValue.equalsIgnoreCase("false")) {
                this.useRotation = false;
                this.gmc2Rotation = true;
            } else {
                this.useRotation = true;
                this.gmc2Rotation = false;
            }

            this.useProgressBar = true;
            this.useNotShowToday = false;
            this.useLocalData = false;

            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * setJSONObject never reads a useDetailTitleBar key, so this setter is the only way to
         * change the value from its default of true.
         */
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        public Builder setStrokeColor(String color) {
            this.strokeColor = color;
            return this;
        }

        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        /**
         * Has no effect once the session fixed the value; the call still returns this, so chains
         * keep working.
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            if (this.gmc2FloatingBackButton) {
                Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
            } else {
                this.useFloatingBackButton = useFloatingBackButton;
            }
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * Replaces the shared object; a later setJSONObject then writes its
         * controllerBarConfiguration keys into the object passed here.
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration configuration) {
            this.controllerBarConfiguration = configuration;
            return this;
        }

        public Builder setUseRotation(boolean useRotation) {
            if (this.gmc2Rotation) {
                Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
            } else {
                this.useRotation = useRotation;
            }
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

        public Builder setUseImmersiveSticky(ImmersiveMode immersiveMode) {
            this.useImmersiveSticky = immersiveMode;
            return this;
        }

        /**
         * Applies only the keys present in the object; absent keys keep the current builder
         * values, so it can be called after setters, or more than once, to layer settings.
         * Session-locked options are skipped with a log line, and useDetailTitleBar is not read.
         */
        public Builder setJSONObject(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.useTitleBar = jsonObject.optBoolean("useTitleBar", this.useTitleBar);
                this.strokeColor = jsonObject.optString("strokeColor", this.strokeColor);
                this.useDim = jsonObject.optBoolean("useDim", this.useDim);
                if (this.gmc2FloatingBackButton) {
                    Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
                } else {
                    this.useFloatingBackButton = jsonObject.optBoolean("useFloatingBackButton", this.useFloatingBackButton);
                }
                this.useControllerBar = jsonObject.optBoolean("useControllerBar", this.useControllerBar);

                // A missing key or a value that is not an object leaves the controller bar
                // settings untouched; otherwise only the keys it holds are merged.
                JSONObject controllerBarConfiguration = jsonObject.optJSONObject("controllerBarConfiguration");
                if (controllerBarConfiguration != null) {
                    this.controllerBarConfiguration.setJSONObject(controllerBarConfiguration);
                }

                if (this.gmc2Rotation) {
                    Log.i(TAG, "Since a useRotation was set from gmc2, this value is ignored");
                } else {
                    this.useRotation = jsonObject.optBoolean("useRotation", this.useRotation);
                }
                this.useProgressBar = jsonObject.optBoolean("useProgressBar", this.useProgressBar);
                this.useNotShowToday = jsonObject.optBoolean("useNotShowToday", this.useNotShowToday);
                this.useLocalData = jsonObject.optBoolean("useLocalData", this.useLocalData);
                // Reads an int with the current mode's number as fallback, then maps it: 1 gives
                // USE, 2 gives NOT_USE, and 0, negatives or any other number give NONE. A missing
                // key thus keeps the current mode.
                this.useImmersiveSticky = getImmersiveMode(jsonObject.optInt("useImmersiveSticky", this.useImmersiveSticky.getValue()));
            }

            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current fields.
         */
        public CustomerSupportViewConfiguration build() {
            return new CustomerSupportViewConfiguration(this);
        }

        private ImmersiveMode getImmersiveMode(int value) {
            switch (value) {
                case 1:
                    return ImmersiveMode.USE;

                case 2:
                    return ImmersiveMode.NOT_USE;
            }

            return ImmersiveMode.NONE;
        }
    }

    /**
     * Copies each field from the builder; the controller bar object is the same reference, not a
     * copy.
     */
    private CustomerSupportViewConfiguration(Builder builder) {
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
        return this.useTitleBar;
    }

    /**
     * 상세 페이지 타이틀바가 있는지 체크한다.
     * @deprecated 없어질 예정인 함수입니다.
     * @return 상세 페이지 타이틀바 사용 여부
     */
    @Deprecated
    public boolean isUseDetailTitleBar() {
        return this.useDetailTitleBar;
    }

    public String getStrokeColor() {
        return this.strokeColor;
    }

    public boolean isUseDim() {
        return this.useDim;
    }

    public boolean isUseFloatingBackButton() { return this.useFloatingBackButton; }

    public boolean isUseControllerBar() {
        return this.useControllerBar;
    }

    public ControllerBarConfiguration getControllerBarConfiguration() {
        return this.controllerBarConfiguration;
    }

    public boolean isUseRotation() {
        return this.useRotation;
    }

    public boolean isUseProgressBar() {
        return this.useProgressBar;
    }

    public boolean isUseNotShowToday() {
        return this.useNotShowToday;
    }

    public boolean isUseLocalData() {
        return this.useLocalData;
    }

    public ImmersiveMode getUseImmersiveSticky() {
        return this.useImmersiveSticky;
    }

    /**
     * Produces the keys that Builder.setJSONObject reads, and useDetailTitleBar.
     */
    public JSONObject toJSONObject() {
        // Feeding this output to Builder.setJSONObject restores the same values, except where the
        // new Builder's session locks win and for useDetailTitleBar, which that method does not
        // read; the immersive mode is written as its int value.
        JSONObject clientConfig = new JSONObject();

        try {
            clientConfig.put("useTitleBar", this.useTitleBar);
            clientConfig.put("useDetailTitleBar", this.useDetailTitleBar);
            clientConfig.put("strokeColor", this.strokeColor);
            clientConfig.put("useDim", this.useDim);
            clientConfig.put("useFloatingBackButton", this.useFloatingBackButton);
            clientConfig.put("useControllerBar", this.useControllerBar);
            clientConfig.put("controllerBarConfiguration", this.controllerBarConfiguration.toJSONObject());
            clientConfig.put("useRotation", this.useRotation);
            clientConfig.put("useProgressBar", this.useProgressBar);
            clientConfig.put("useNotShowToday", this.useNotShowToday);
            clientConfig.put("useLocalData", this.useLocalData);
            clientConfig.put("useImmersiveSticky", this.useImmersiveSticky.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clientConfig;
    }

    @Override
    public String toString() {
        return "CustomerSupportViewConfiguration={" +
                "useTitleBar=" + this.useTitleBar +
                ",strokeColor=" + this.strokeColor +
                ",useDim=" + this.useDim +
                ",useFloatingBackButton=" + this.useFloatingBackButton +
                ",useControllerBar=" + this.useControllerBar +
                ",controllerBarConfiguration=" + this.controllerBarConfiguration +
                ",useRotation=" + this.useRotation +
                ",useProgressBar=" + this.useProgressBar +
                ",useNotShowToday=" + this.useNotShowToday +
                ",useLocalData=" + this.useLocalData +
                ",useImmersiveSticky=" + this.useImmersiveSticky +
                "}";
    }
}
