/*
 * Configures the coupon view from Unity. nmg_coupon_setViewConfiguration reads a JSON string field
 * by field into local fallback values, builds a CouponViewConfiguration with the Builder and
 * installs it through Coupon.setViewConfiguration. nmg_coupon_getDefaultValue serializes a Builder
 * that was built with no settings, so Unity can start from the Builder's defaults.
 * getImmersiveMode turns the integer sent by Unity into an ImmersiveMode.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CouponViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGCouponUnity {
    private static final String TAG = NMGCouponUnity.class.getSimpleName();
    public static final String VERSION = "1.1.0.4000.1";

    public static int nmg_coupon_get_location() {
        return Coupon.COUPON;
    }

    public static void nmg_coupon_setViewConfiguration(String configuration) {
        Log.i(TAG, "nmg_coupon_setViewConfiguration  (configuration: " + configuration + ")");

        // These locals are the fallbacks used when parsing stops early. They are set here
        // independently of the Builder's own defaults, so the two sets of values can differ.
        boolean useTitleBar = true;
        String strokeColor = "#FFCC00";
        boolean useDim = false;
        boolean useFloatingBackButton = true;
        boolean useControllerBar = false;
        CouponViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new CouponViewConfiguration.ControllerBarConfiguration();
        boolean useRotation = true;
        boolean useProgressBar = true;
        boolean useNotShowToday = false;
        boolean useLocalData = false;
        CouponViewConfiguration.ImmersiveMode useImmersiveSticky = CouponViewConfiguration.ImmersiveMode.NONE;

        // The keys are read in order, and the first missing or mistyped key throws. Fields read
        // before it keep their JSON values and every later field keeps its local fallback. For
        // example, if useRotation is absent, the title bar through controller bar settings come
        // from the JSON, while rotation through immersive mode fall back. Unparseable JSON leaves
        // every field at its fallback.
        try {
            JSONObject json = new JSONObject(configuration);
            useTitleBar = json.getBoolean("useTitleBar");
            strokeColor = json.getString("strokeColor");
            useDim = json.getBoolean("useDim");
            useFloatingBackButton = json.getBoolean("useFloatingBackButton");
            useControllerBar = json.getBoolean("useControllerBar");
            // The nested object must carry all five flags. Each setter is applied to the same
            // instance as its flag is read, so a failure partway through leaves the earlier flags
            // set and the later ones at the instance's defaults.
            JSONObject controllerBarJson = json.getJSONObject("controllerBarConfiguration");
            {
                controllerBarConfiguration.setUseBack(controllerBarJson.getBoolean("useBack"));
                controllerBarConfiguration.setUseForward(controllerBarJson.getBoolean("useForward"));
                controllerBarConfiguration.setUseRefresh(controllerBarJson.getBoolean("useRefresh"));
                controllerBarConfiguration.setUseBrowser(controllerBarJson.getBoolean("useBrowser"));
                controllerBarConfiguration.setUseShare(controllerBarJson.getBoolean("useShare"));
            }
            useRotation = json.getBoolean("useRotation");
            useProgressBar = json.getBoolean("useProgressBar");
            useNotShowToday = json.getBoolean("useNotShowToday");
            useLocalData = json.getBoolean("useLocalData");
            useImmersiveSticky = getImmersiveMode(json.getInt("useImmersiveSticky"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs even when parsing failed, so a bad string still replaces the coupon view
        // configuration with one built from the fallback values.
        CouponViewConfiguration viewConfiguration = new CouponViewConfiguration.Builder()
                .setUseTitleBar(useTitleBar)
                .setStrokeColor(strokeColor)
                .setUseDim(useDim)
                .setUseFloatingBackButton(useFloatingBackButton)
                .setUseControllerBar(useControllerBar)
                .setControllerBarConfiguration(controllerBarConfiguration)
                .setUseRotation(useRotation)
                .setUseProgressBar(useProgressBar)
                .setUseNotShowToday(useNotShowToday)
                .setUseLocalData(useLocalData)
                .setUseImmersiveSticky(useImmersiveSticky)
                .build();
        Coupon.setViewConfiguration(viewConfiguration);
    }

    public static String nmg_coupon_getDefaultValue() {
        CouponViewConfiguration viewConfiguration = new CouponViewConfiguration.Builder().build();
        String json = viewConfiguration.toJSONObject().toString();
        Log.i(TAG, "nmg_coupon_getDefaultValue  (configuration: " + json + ")");
        return json;
    }

    private static CouponViewConfiguration.ImmersiveMode getImmersiveMode(int mode) {
        CouponViewConfiguration.ImmersiveMode immersiveMode = CouponViewConfiguration.ImmersiveMode.NONE;
        // Codes 0, 1 and 2 map to NONE, USE and NOT_USE. Any other value, such as 3 or -1, gives
        // NONE.
        if (mode == 0) {
            immersiveMode = CouponViewConfiguration.ImmersiveMode.NONE;
        } else if (mode == 1) {
            immersiveMode = CouponViewConfiguration.ImmersiveMode.USE;
        } else if (mode == 2) {
            immersiveMode = CouponViewConfiguration.ImmersiveMode.NOT_USE;
        }
        return immersiveMode;
    }
}
