/*
 * Gives Unity the Promotion location constants and turns a JSON configuration string into a
 * PromotionViewConfiguration that is handed to Promotion.setViewConfiguration.
 * nmg_promotion_getDefaultValue returns the JSON form of a builder left at its own defaults, built
 * independently of the local fallbacks used when parsing.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGPromotionUnity {
	
	private static final String TAG = NMGPromotionUnity.class.getSimpleName();
	
	public static final String VERSION = "1.3.0.4000.3";
	
	/**
	 * Return &#x40;link com.zalvovan.uiview.v2.Promotion#PROMOTION_BASE
	 */
	public static int nmg_promotion_get_base() {
		return Promotion.PROMOTION_BASE;
	}

	/**
	 * Return &#x40;link com.zalvovan.uiview.v2.Promotion#MAIN
	 */
	public static int nmg_promotion_get_main() {
		return Promotion.MAIN;
	}

	/**
	 * Return &#x40;link com.zalvovan.uiview.v2.Promotion#EVENT
	 */
	public static int nmg_promotion_get_event() {
		return Promotion.EVENT;
	}

	/**
	 * Return &#x40;link com.zalvovan.uiview.v2.Promotion#ETC
	 */
	public static int nmg_promotion_get_etc() {
		return Promotion.ETC;
	}

	/**
	 * Return &#x40;link com.zalvovan.uiview.v2.Promotion#PROMOTION_UPPER
	 */
	public static int nmg_promotion_get_upper() {
		return Promotion.PROMOTION_UPPER;
	}

	/**
	 * Promotion 뷰에 대한 환경설정
	 *
	 * @param configuration 환경설정 JSON String
	 */
	public static void nmg_promotion_setViewConfiguration(String configuration) {
		Log.i(TAG, "nmg_promotion_setViewConfiguration  (configuration: "+ configuration + ")");
		
		// Local fallbacks for any field the JSON parse does not reach; they are set here,
		// separately from the builder's own defaults.
		boolean useTitleBar = true;
		boolean useDetailTitleBar = false;
		String strokeColor = "#FFCC00";
		boolean useDim = false;
		boolean useFloatingBackButton = false;
		boolean useControllerBar = false;
		PromotionViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new PromotionViewConfiguration.ControllerBarConfiguration();
		boolean useRotation = true;
		boolean useProgressBar = true;
		boolean useNotShowToday = false;
		boolean useLocalData = false;
		PromotionViewConfiguration.ImmersiveMode useImmersiveSticky = PromotionViewConfiguration.ImmersiveMode.NONE;
		
		// Fields are read in order with getters that throw on a missing key or wrong type, so the
		// first bad field stops parsing. Fields read before it keep their parsed values, and every
		// later one keeps its fallback. For example, if "useDim" is missing, useTitleBar,
		// useDetailTitleBar and strokeColor come from the JSON, while useDim and everything after
		// it stay at the fallbacks.
		try {
			JSONObject jsonObject = new JSONObject(configuration);
			useTitleBar = jsonObject.getBoolean("useTitleBar");
			useDetailTitleBar = jsonObject.getBoolean("useDetailTitleBar");
			strokeColor = jsonObject.getString("strokeColor");
			useDim = jsonObject.getBoolean("useDim");
			useFloatingBackButton = jsonObject.getBoolean("useFloatingBackButton");
			useControllerBar = jsonObject.getBoolean("useControllerBar");
			// The controller bar object is changed in place, so a failure partway through leaves
			// the earlier flags set and the remaining ones at the object's own defaults.
			JSONObject cBarConfigurationJsonObject = jsonObject.getJSONObject("controllerBarConfiguration");
			controllerBarConfiguration.setUseBack(cBarConfigurationJsonObject.getBoolean("useBack"));
			controllerBarConfiguration.setUseForward(cBarConfigurationJsonObject.getBoolean("useForward"));
			controllerBarConfiguration.setUseRefresh(cBarConfigurationJsonObject.getBoolean("useRefresh"));
			controllerBarConfiguration.setUseBrowser(cBarConfigurationJsonObject.getBoolean("useBrowser"));
			controllerBarConfiguration.setUseShare(cBarConfigurationJsonObject.getBoolean("useShare"));
			useRotation = jsonObject.getBoolean("useRotation");
			useProgressBar = jsonObject.getBoolean("useProgressBar");
			useNotShowToday = jsonObject.getBoolean("useNotShowToday");
			useLocalData = jsonObject.getBoolean("useLocalData");
			// The integer is turned into an enum by getImmersiveMode, so an out-of-range number
			// does not throw here.
			useImmersiveSticky = getImmersiveMode(jsonObject.getInt("useImmersiveSticky"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Every field is set explicitly, so the values built here come from the JSON or the local
		// fallbacks rather than from the builder's defaults.
		PromotionViewConfiguration promotionViewConfiguration = new PromotionViewConfiguration.Builder()
																								.setUseTitleBar(useTitleBar)
																								.setUseDetailTitleBar(useDetailTitleBar)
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
		Promotion.setViewConfiguration(promotionViewConfiguration);
	}

	/**
	 * 기본 환경설정 JSON String을 가져옴 <br>
	 *
	 * @return 환경설정 JSON String
	 */
	public static String nmg_promotion_getDefaultValue() {
		// Built with no setters, so the JSON shows the builder's own defaults, which need not
		// match the fallbacks in nmg_promotion_setViewConfiguration.
		PromotionViewConfiguration configuration = new PromotionViewConfiguration.Builder().build();
		String defaultConfiguration = configuration.toJSONObject().toString();
		
		Log.i(TAG, "nmg_promotion_getDefaultValue  (configuration: "+ defaultConfiguration + ")");
		
		return defaultConfiguration;
	}
	
	/**
	 * Maps 0 to NONE, 1 to USE and 2 to NOT_USE; any other value, e.g. 5 or -1, falls back to
	 * NONE.
	 */
	private static PromotionViewConfiguration.ImmersiveMode getImmersiveMode(int mode) {
		PromotionViewConfiguration.ImmersiveMode immersiveMode = null;
		switch (mode) {
			case 0 :
				immersiveMode = PromotionViewConfiguration.ImmersiveMode.NONE;
				break;
				
			case 1 :
				immersiveMode = PromotionViewConfiguration.ImmersiveMode.USE;
				break;
				
			case 2 :
				immersiveMode = PromotionViewConfiguration.ImmersiveMode.NOT_USE;
				break;
				
			default :
				immersiveMode = PromotionViewConfiguration.ImmersiveMode.NONE;
				break;
		}
		
		return immersiveMode;
		
	}
	
}
