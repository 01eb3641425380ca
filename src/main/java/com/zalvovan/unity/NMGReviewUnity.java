/*
 * Applies a review-view configuration supplied as JSON and reports the builder's default
 * configuration as JSON. nmg_review_setViewConfiguration starts from locally declared defaults,
 * overwrites them one key at a time in a fixed order, and then builds a
 * GameReviewViewConfiguration with GameReviewViewConfiguration.Builder. The result is installed
 * with GameReview.setViewConfiguration. Integer immersive-mode codes are translated by
 * getImmersiveMode.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.uiview.GameReviewViewConfiguration.ControllerBarConfiguration;
import com.zalvovan.uiview.GameReviewViewConfiguration.ImmersiveMode;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGReviewUnity {

    private static final String TAG = "NMGReviewUnity";

    public static final String VERSION = "1.1.0.4000.1";

    public static int nmg_review_getLocation() {
        // Returns the GameReview.GAME_REVIEW constant unchanged.
        return GameReview.GAME_REVIEW;
    }

    public static void nmg_review_setViewConfiguration(String jsonString) {
        Log.i(TAG, "nmg_review_setViewConfiguration  (configuration: " + jsonString + ")");

        // These locals are separate from the Builder's own defaults, which
        // nmg_review_getDefaultValue reports, so the two sets can drift apart if either one is
        // edited.
        boolean useTitleBar = true;
        boolean useDetailTitleBar = true;
        String strokeColor = "#FFCC00";
        boolean useDim = false;
        boolean useControllerBar = false;
        // This object is changed in place by the setters below, so any flags set before a failure
        // in the nested object stay set.
        ControllerBarConfiguration controllerBarConfiguration = new ControllerBarConfiguration();
        boolean useRotation = true;
        boolean useProgressBar = true;
        boolean useNotShowToday = false;
        boolean useLocalData = false;
        ImmersiveMode immersiveMode = ImmersiveMode.NONE;

        // On a parse error, values read so far are kept and the rest stay at their defaults
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Each get call throws JSONException on a missing or mistyped key, so the order of
            // reads matters: if "useDim" is missing, useTitleBar, useDetailTitleBar and
            // strokeColor take JSON values while every later field keeps its default.
            useTitleBar = jsonObject.getBoolean("useTitleBar");
            useDetailTitleBar = jsonObject.getBoolean("useDetailTitleBar");
            strokeColor = jsonObject.getString("strokeColor");
            useDim = jsonObject.getBoolean("useDim");
            useControllerBar = jsonObject.getBoolean("useControllerBar");

            // The nested "controllerBarConfiguration" object is required, and all five of its
            // flags must be booleans.
            JSONObject controllerBarConfigurationJsonObject = jsonObject.getJSONObject("controllerBarConfiguration");
            controllerBarConfiguration.setUseBack(controllerBarConfigurationJsonObject.getBoolean("useBack"));
            controllerBarConfiguration.setUseForward(controllerBarConfigurationJsonObject.getBoolean("useForward"));
            controllerBarConfiguration.setUseRefresh(controllerBarConfigurationJsonObject.getBoolean("useRefresh"));
            controllerBarConfiguration.setUseBrowser(controllerBarConfigurationJsonObject.getBoolean("useBrowser"));
            controllerBarConfiguration.setUseShare(controllerBarConfigurationJsonObject.getBoolean("useShare"));

            useRotation = jsonObject.getBoolean("useRotation");
            useProgressBar = jsonObject.getBoolean("useProgressBar");
            useNotShowToday = jsonObject.getBoolean("useNotShowToday");
            useLocalData = jsonObject.getBoolean("useLocalData");
            // The integer under "useImmersiveSticky" is read as a mode code and not as a boolean,
            // despite the key's name.
            int immersiveModeValue = jsonObject.getInt("useImmersiveSticky");
            immersiveMode = getImmersiveMode(immersiveModeValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameReviewViewConfiguration configuration = new GameReviewViewConfiguration.Builder()
                .setUseTitleBar(useTitleBar)
                .setUseDetailTitleBar(useDetailTitleBar)
                .setStrokeColor(strokeColor)
                .setUseDim(useDim)
                .setUseControllerBar(useControllerBar)
                .setControllerBarConfiguration(controllerBarConfiguration)
                .setUseRotation(useRotation)
                .setUseProgressBar(useProgressBar)
                .setUseNotShowToday(useNotShowToday)
                .setUseLocalData(useLocalData)
                .setUseImmersiveSticky(immersiveMode)
                .build();

        // This runs even when parsing failed at the first step, so invalid JSON installs a
        // configuration built entirely from the local defaults.
        GameReview.setViewConfiguration(configuration);
    }

    public static String nmg_review_getDefaultValue() {
        // No setters are called, so the JSON returned reflects only the Builder's defaults, as
        // serialized by toJSONObject.
        GameReviewViewConfiguration configuration = new GameReviewViewConfiguration.Builder()
                .build();

        String configurationJson = configuration.toJSONObject().toString();
        Log.i(TAG, "nmg_review_getDefaultValue  (configuration: " + configurationJson + ")");

        return configurationJson;
    }

    private static ImmersiveMode getImmersiveMode(int mode) {
        // Code 0 gives NONE, 1 gives USE and 2 gives NOT_USE; any other value, such as 7, also
        // falls back to NONE.
        switch (mode) {
            case 0:
                return ImmersiveMode.NONE;
            case 1:
                return ImmersiveMode.USE;
            case 2:
                return ImmersiveMode.NOT_USE;
            default:
                return ImmersiveMode.NONE;
        }
    }
}
