/*
 * Holds the display options for a promotion view and serializes them to JSON. The nested Builder's
 * constructor first fills in defaults. Four of those defaults come from values that
 * SessionImpl.getUrl returns at the moment the Builder is created. The chained setters then
 * override any of them, and build() copies every Builder field into the private constructor. The
 * resulting object has getters only, except for the shared ControllerBarConfiguration, whose
 * setters still work. toJSONObject flattens everything into one JSONObject, with the controller
 * bar nested as its own object and the immersive mode written as an int.
 */
package com.zalvovan.uiview.v2;

import android.text.TextUtils;

import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionViewConfiguration {	
    /**
     * Each constant carries a fixed int (NONE 0, USE 1, NOT_USE 2), and toJSONObject writes that
     * int rather than the constant name.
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
            return this.value;
        }
    }

    /**
     * 컨트롤러 바에 대한 설정 정보
     */
    public static class ControllerBarConfiguration{
        /**
         * With the no-argument constructor, every one of the five controller buttons starts
         * enabled.
         */
        private boolean useBack = true;
        private boolean useForward = true;
        private boolean useRefresh = true;
        private boolean useBrowser = true;
        private boolean useShare = true;

        public ControllerBarConfiguration() {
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
         * The JSON keys match the field names. Each put uses a constant key and a boolean, so the
         * catch only prints a trace, and whatever has been added so far is returned.
         */
        public JSONObject toJSONObject() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("useBack", this.useBack);
                jsonObj.put("useForward", this.useForward);
                jsonObj.put("useRefresh", this.useRefresh);
                jsonObj.put("useBrowser", this.useBrowser);
                jsonObj.put("useShare", this.useShare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }
    }
    
    /**
     * 프로모션 뷰 설정을 생성하는 빌더
     */
    public static class Builder{
        /**
         * These initial values are replaced by the constructor below. Only useTitleBar and
         * useDetailTitleBar keep them until a setter runs.
         */
        private boolean useTitleBar = false;
        private boolean useDetailTitleBar = false;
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
         * The session is read again each time a Builder is created, so a later change to these
         * session values affects only Builders created afterwards.
         */
        public Builder(){
            /* promotion View Control */
            String useDim = SessionImpl.getInstance().getUrl("useDim");
            // Dim defaults to on and is turned off only by the text "false" in any letter case.
            // For example, "FALSE" gives false, while "no", "" or null all give true.
            if(false == TextUtils.isEmpty(useDim) && useDim.equalsIgnoreCase("false")){
                this.useDim = false;
            }else{
                this.useDim = true;
            }

            String strokeColor = SessionImpl.getInstance().getUrl("strokeColor");
            // A null or empty session value falls back to "#FFCC00". Any other text is stored
            // unchecked.
            if(true == TextUtils.isEmpty(strokeColor)){
                this.strokeColor = "#FFCC00";
            }else{
                this.strokeColor = strokeColor;
            }

            // Floating button 노출 여부
            String useFloatingBack = SessionImpl.getInstance().getUrl("promotionFloatingBackButton");
            // Unlike dim, this option defaults to off and is turned on only by "true" in any
            // letter case.
            if(false == TextUtils.isEmpty(useFloatingBack) && useFloatingBack.equalsIgnoreCase("true")){
                this.useFloatingBackButton = true;
            }else{
                this.useFloatingBackButton = false;
            }

            // Controller을 항상 보이게 할지 여부 true : 항상, false : X 버튼을 눌렀을 때 보임
            this.useControllerBar = false;
            // The controller bar settings are not taken from the session: the bar is not fixed,
            // and every button is enabled.
            this.controllerBarConfiguration = new ControllerBarConfiguration();

            // Promotion view rotation
            String rotation = SessionImpl.getInstance().getUrl("promotionRotation");
            // Same rule as the floating button: only "true", ignoring case, enables rotation.
            if(false == TextUtils.isEmpty(rotation) && rotation.equalsIgnoreCase("true")){
                this.useRotation = true;
            }else{
                this.useRotation = false;
            }

            // These four options are fixed defaults, with no session lookup.
            this.useProgressBar = true;
            this.useNotShowToday = false;
            this.useLocalData = false;
            this.useImmersiveSticky = ImmersiveMode.NONE;
        }

        /**
         * KEY: useTitleBar
         * VALUE: 타이틀 바 노출 여부 설정
         */
        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        /**
         * @deprecated
         *
         * KEY: useDetailTitleBar
         * VALUE: 상세보기 타이틀 바 노출 여부 설정
         */
        @Deprecated
        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        /**
         * KEY: strokeColor
         * VALUE: 타이틀바의 하단 라인 색상을 설정
         */
        public Builder setStrokeColor(String strokeColor) {
            // The value is stored as given, so null here replaces the "#FFCC00" fallback.
            // toJSONObject then leaves out the strokeColor key, because Android's JSONObject.put
            // removes the mapping for a null value.
            this.strokeColor = strokeColor;
            return this;
        }
        
        /**
         * KEY: useDim
         * VALUE: Popup이 나올때 비활성 영역 dim 설정 true - dim 설정(default)   false - dim 설정 해제
         */
        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        /**
         * KEY: promotionFloatingBackButton
         * VALUE: 팝업 노출시 뒤로가기 버튼을 플로팅 버튼으로 노출 여부 설정
         */
        public Builder setUseFloatingBackButton(boolean useFloatingBackButton) {
            this.useFloatingBackButton = useFloatingBackButton;
            return this;
        }

        /**
         * KEY: useControllerBar
         * VALUE: 컨트롤러 바를 고정으로 노출할지 말지 여부 설정 (true: 고정으로 노출, false: X 버튼을 눌렀을 때만 노출)
         */
        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        /**
         * 컨트롤러 바의 설정값
         */
        public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
            // The object is kept by reference, not copied. It must not be null if toJSONObject
            // will be called on the built configuration, because that method calls toJSONObject on
            // it.
            this.controllerBarConfiguration = controllerBarConfiguration;
            return this;
        }

        /**
         * KEY: promotionRotation
         * VALUE: 팝업을 화면 회전했을 때 함께 회전할 것인지 여부 설정 (true: 회전, false: 회전하지 않음)
         */
        public Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
            return this;
        }

        /**
         * Promotion View ProgressBar throble use
         * default true true - use  false -useElse not use
         */
        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        /**
         * KEY: useNotShowToday
         * VALUE: 하루보지 않기 기능 활성화 여부 설정
         */
        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }
        
        /**
         * KEY: useLocalData
         * VALUE: 로컬 데이터에 대한 활용 여부를 설정함
         */
        public Builder setUseLocalData(boolean useLocalData) {
            this.useLocalData = useLocalData;
            return this;
        }

        /**
         * KEY: useImmersiveSticky
         * VALUE: NONE: 디바이스 헤스처 기능을 활성화 하지 않음, USE: 디바이스 제스처를 활성화, NOT_USE: 디바이스 제스처를 비활성화
         */
        public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
            // Must not be null if the built configuration will be serialized, because toJSONObject
            // calls getValue on it.
            this.useImmersiveSticky = useImmersiveSticky;
            return this;
        }
        
        /**
         * Each call creates a new configuration from the Builder's current fields. Every result
         * shares the Builder's single ControllerBarConfiguration instance.
         */
        public PromotionViewConfiguration build() {
            return new PromotionViewConfiguration(this);
        }
    }
    
    /**
     * The initializers here are always overwritten by the constructor, so the Builder alone
     * decides the values.
     */
    private boolean useTitleBar = false;
    private boolean useDetailTitleBar = false;
    private boolean useFloatingBackButton;
    private String strokeColor;
    private boolean useDim = true;	// Dim Popup On / Off
    private boolean useControllerBar; // Controller 설정
    private ControllerBarConfiguration controllerBarConfiguration; // Controller의 개별적인 설정
    private boolean useRotation = false; // Promotion view rotation
    private boolean useProgressBar = true; /*Promotion View ProgressBar throble use*/
    private boolean useNotShowToday = false;
    private boolean useLocalData = false;
    private ImmersiveMode useImmersiveSticky;

    /**
     * Copies all twelve Builder fields one by one, so a field added to the Builder must also be
     * added here and in toJSONObject.
     */
    private PromotionViewConfiguration(Builder builder) {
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

    public boolean isUseFloatingBackButton() {
        return this.useFloatingBackButton;
    }

    public boolean isUseControllerBar() {
        return useControllerBar;
    }

    /**
     * Returns the shared instance, so calling its setters changes this configuration and any other
     * configuration built from the same Builder.
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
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
        return useImmersiveSticky;
    }

    /**
     * Builds a flat object with one key per field. The JSONException catch prints a trace and
     * returns whatever keys were added before the failure.
     */
    public JSONObject toJSONObject(){
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("useTitleBar", this.useTitleBar);
            jObj.put("useDetailTitleBar", this.useDetailTitleBar);
            jObj.put("strokeColor", this.strokeColor);
            jObj.put("useDim", this.useDim);
            jObj.put("useFloatingBackButton", this.useFloatingBackButton);
            jObj.put("useControllerBar", this.useControllerBar);
            // Nested as a JSON object rather than as a string.
            jObj.put("controllerBarConfiguration", this.controllerBarConfiguration.toJSONObject());
            jObj.put("useRotation", this.useRotation);
            jObj.put("useProgressBar", this.useProgressBar);
            jObj.put("useNotShowToday", this.useNotShowToday);
            jObj.put("useLocalData", this.useLocalData);
            // Written as 0, 1 or 2 through getValue, not as the enum name.
            jObj.put("useImmersiveSticky", this.useImmersiveSticky.getValue());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }
}
