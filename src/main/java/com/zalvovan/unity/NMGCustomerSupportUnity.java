/*
 * Lets a caller drive the customer-support view through static methods. The five nmg_cs_get_*
 * methods return CustomerSupport view identifiers. nmg_cs_setViewConfiguration parses a JSON
 * string into a CustomerSupportViewConfiguration and installs it with
 * CustomerSupport.setViewConfiguration, and getImmersiveMode maps the JSON's integer immersive
 * code to an enum along the way. nmg_cs_getDefaultValue returns the builder's untouched
 * configuration serialised as JSON, so a caller can read the defaults before sending its own
 * values.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.CustomerSupportViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGCustomerSupportUnity {
  private static final String TAG = NMGCustomerSupportUnity.class.getSimpleName();

  public static final String VERSION = "1.2.0.4000.1";

  /**
   * Each nmg_cs_get_* method returns the matching CustomerSupport constant unchanged and reads or
   * writes no state.
   */
  public static int nmg_cs_get_home() {
    return CustomerSupport.HOME;
  }

  public static int nmg_cs_get_faq() {
    return CustomerSupport.FAQ;
  }

  public static int nmg_cs_get_inquiry() {
    return CustomerSupport.INQUIRY;
  }

  public static int nmg_cs_get_guide() {
    return CustomerSupport.GUIDE;
  }

  public static int nmg_cs_get_inquiryHistory() {
    return CustomerSupport.INQUIRY_HISTORY;
  }

  public static void nmg_cs_setViewConfiguration(String str) {
    Log.i(TAG, "nmg_cs_setViewConfiguration  (configuration: "+str+")");

    // These locals are the fallbacks for any field that the JSON fails to supply.
    boolean useTitleBar           = true;
    boolean useDetailTitleBar     = true;
    String strokeColor            = "#FFCC00";
    boolean useDim                = false;
    boolean useFloatingBackButton = true;
    boolean useControllerBar      = false;
    CustomerSupportViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new CustomerSupportViewConfiguration.ControllerBarConfiguration();
    boolean useRotation           = true;
    boolean useProgressBar        = true;
    boolean useNotShowToday       = false;
    boolean useLocalData          = false;
    CustomerSupportViewConfiguration.ImmersiveMode useImmersiveSticky = CustomerSupportViewConfiguration.ImmersiveMode.NONE;

    // Keys are read one at a time in this order, so a JSONException from a missing or mistyped key
    // stops parsing at that point. Fields read earlier keep their JSON values and every later
    // field keeps its fallback. For example, if "useDim" is absent, useTitleBar, useDetailTitleBar
    // and strokeColor come from the JSON, while useDim and everything after it stay at the values
    // above.
    try {
      JSONObject jsonObject = new JSONObject(str);
      useTitleBar = jsonObject.getBoolean("useTitleBar");
      useDetailTitleBar = jsonObject.getBoolean("useDetailTitleBar");
      strokeColor = jsonObject.getString("strokeColor");
      useDim = jsonObject.getBoolean("useDim");
      useFloatingBackButton = jsonObject.getBoolean("useFloatingBackButton");
      useControllerBar = jsonObject.getBoolean("useControllerBar");

      // A failure inside the nested object leaves any switches already set on
      // controllerBarConfiguration in place.
      JSONObject config = jsonObject.getJSONObject("controllerBarConfiguration");
      controllerBarConfiguration.setUseBack(config.getBoolean("useBack"));
      controllerBarConfiguration.setUseForward(config.getBoolean("useForward"));
      controllerBarConfiguration.setUseRefresh(config.getBoolean("useRefresh"));
      controllerBarConfiguration.setUseBrowser(config.getBoolean("useBrowser"));
      controllerBarConfiguration.setUseShare(config.getBoolean("useShare"));

      useRotation = jsonObject.getBoolean("useRotation");
      useProgressBar = jsonObject.getBoolean("useProgressBar");
      useNotShowToday = jsonObject.getBoolean("useNotShowToday");
      useLocalData = jsonObject.getBoolean("useLocalData");
      useImmersiveSticky = getImmersiveMode(jsonObject.getInt("useImmersiveSticky"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The configuration is built and installed even when parsing failed; if str is not JSON at
    // all, every fallback value is applied.
    CustomerSupportViewConfiguration configuration = new CustomerSupportViewConfiguration.Builder()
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

    CustomerSupport.setViewConfiguration(configuration);
  }

  public static String nmg_cs_getDefaultValue(){
    // No setters are called, so the JSON reflects the builder's own defaults rather than the
    // fallback locals in nmg_cs_setViewConfiguration.
    CustomerSupportViewConfiguration configuration = new CustomerSupportViewConfiguration.Builder().build();

    String retval = configuration.toJSONObject().toString();
    Log.i(TAG, "nmg_cs_getDefaultValue  (configuration: "+retval+")");

    return retval;
  }

  /**
   * Maps 0 to NONE, 1 to USE and 2 to NOT_USE; any other value, such as 7 or -1, falls back to
   * NONE.
   */
  private static CustomerSupportViewConfiguration.ImmersiveMode getImmersiveMode(int immersive){
    switch (immersive){
      case 0:
        return CustomerSupportViewConfiguration.ImmersiveMode.NONE;
      case 1:
        return CustomerSupportViewConfiguration.ImmersiveMode.USE;
      case 2:
        return CustomerSupportViewConfiguration.ImmersiveMode.NOT_USE;
      default:
        return CustomerSupportViewConfiguration.ImmersiveMode.NONE;
    }
  }
}
