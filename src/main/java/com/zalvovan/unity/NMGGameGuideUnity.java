/*
 * Bridges the game guide view to static entry points that take plain strings and integers.
 * nmg_gameGuide_show posts GameGuide.show to the current activity's UI thread. When a handler
 * number is given, it reports view state changes back as NMGMessage objects through
 * NMGUnityPlayer.sendMessage. nmg_gameGuide_setViewConfiguration turns a JSON string into a
 * GameGuideViewConfiguration and installs it. nmg_gameGuide_getDefaultValue serializes the
 * builder's defaults to JSON.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.GameGuide;
import com.zalvovan.uiview.GameGuideViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGGameGuideUnity {
	private static final String TAG = NMGGameGuideUnity.class.getSimpleName();
	public static final String VERSION = "1.2.0.4000.1";

	/**
	 * Returns the GameGuide.GAME_GUIDE constant unchanged, so callers can read it without using
	 * GameGuide directly.
	 */
	public static int nmg_gameGuide_get_location() {
		return GameGuide.GAME_GUIDE;
	}

	/**
	 * A handlerNum of 0 passes a null listener, so no state is reported; any other value is copied
	 * into every NMGMessage so the receiver can route it. Both branches run GameGuide.show on the
	 * UI thread rather than on the calling thread.
	 */
	public static void nmg_gameGuide_show(final String menuID, final int handlerNum) {
		Log.i(TAG, "nmg_gameGuide_show (menuID:" + menuID + ")");
		if (handlerNum == 0) {
			NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameGuide.show(menuID, null);
				}
			});
		}
		else {
			NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each callback sends one message whose "uiviewState" encodes the event: 0
					// opened, 1 closed, 2 failed, 3 rewarded.
					GameGuide.show(menuID, new UIView.UIViewListener() {
						@Override
						public void onOpened() {
							NMGMessage msg = new NMGMessage(handlerNum);
							msg.put("uiviewState", 0);
							NMGUnityPlayer.sendMessage(msg);
						}

						@Override
						public void onClosed() {
							NMGMessage msg = new NMGMessage(handlerNum);
							msg.put("uiviewState", 1);
							NMGUnityPlayer.sendMessage(msg);
						}

						@Override
						public void onFailed() {
							NMGMessage msg = new NMGMessage(handlerNum);
							msg.put("uiviewState", 2);
							NMGUnityPlayer.sendMessage(msg);
						}

						@Override
						public void onRewarded() {
							NMGMessage msg = new NMGMessage(handlerNum);
							msg.put("uiviewState", 3);
							NMGUnityPlayer.sendMessage(msg);
						}
					});
				}
			});
		}
	}

    /**
     * Locals start at fallback values and are overwritten one by one as keys are read, so whatever
     * is read before a failure still takes effect.
     */
    public static void nmg_gameGuide_setViewConfiguration(String viewConfiguration) {
        Log.i(TAG, "nmg_gameGuide_setViewConfiguration  (configuration: " + viewConfiguration + ")");
        boolean useTitleBar = false;
        boolean useDetailTitleBar = false;
        String strokeColor = "#FFCC00";
        boolean useDim = false;
        boolean useFloatingBackButton = false;
        boolean useControllerBar = false;
        GameGuideViewConfiguration.ControllerBarConfiguration controllerBarConfiguration = new GameGuideViewConfiguration.ControllerBarConfiguration();
        boolean useProgressBar = true;
        boolean useRotation = false;
        boolean useNotShowToday = false;
        boolean useLocalData = false;
        GameGuideViewConfiguration.ImmersiveMode useImmersiveSticky = GameGuideViewConfiguration.ImmersiveMode.NONE;
        // Each getter throws JSONException on a missing or mistyped key, so parsing stops at the
        // first bad key. For example, if "useRotation" is absent, the flags before it come from
        // the JSON, but useProgressBar stays true and useImmersiveSticky stays NONE. Malformed
        // JSON leaves every field at its fallback.
        try  {
            JSONObject viewJsonObject = new JSONObject(viewConfiguration);
            useTitleBar = viewJsonObject.getBoolean("useTitleBar");
            useDetailTitleBar = viewJsonObject.getBoolean("useDetailTitleBar");
            strokeColor = viewJsonObject.getString("strokeColor");
            useDim = viewJsonObject.getBoolean("useDim");
            useFloatingBackButton = viewJsonObject.getBoolean("useFloatingBackButton");
            useControllerBar = viewJsonObject.getBoolean("useControllerBar");
            // The five nested flags are written straight into controllerBarConfiguration, so an
            // error partway through leaves that object partly set.
            JSONObject controllerBarJsonObject = viewJsonObject.getJSONObject("controllerBarConfiguration");
            controllerBarConfiguration.setUseBack(controllerBarJsonObject.getBoolean("useBack"));
            controllerBarConfiguration.setUseForward(controllerBarJsonObject.getBoolean("useForward"));
            controllerBarConfiguration.setUseRefresh(controllerBarJsonObject.getBoolean("useRefresh"));
            controllerBarConfiguration.setUseBrowser(controllerBarJsonObject.getBoolean("useBrowser"));
            controllerBarConfiguration.setUseShare(controllerBarJsonObject.getBoolean("useShare"));
            useRotation = viewJsonObject.getBoolean("useRotation");
            useProgressBar = viewJsonObject.getBoolean("useProgressBar");
            useNotShowToday = viewJsonObject.getBoolean("useNotShowToday");
            useLocalData = viewJsonObject.getBoolean("useLocalData");
            useImmersiveSticky = getImmersiveMode(viewJsonObject.getInt("useImmersiveSticky"));
        } catch(JSONException aJSONException) {
            aJSONException.printStackTrace();
        }

        // The builder runs even after a parse error, so a configuration is installed on every
        // call.
        GameGuideViewConfiguration viewConfig = new GameGuideViewConfiguration.Builder()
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

        GameGuide.setViewConfiguration(viewConfig);
    }

    /**
     * No setters are called, so the returned JSON string holds whatever defaults the builder
     * itself supplies.
     */
    public static String nmg_gameGuide_getDefaultValue() {
		GameGuideViewConfiguration viewConfig = new GameGuideViewConfiguration.Builder()
				.build();
		String defaultValue = viewConfig.toJSONObject().toString();
		Log.i(TAG, "nmg_gameGuide_getDefaultValue  (configuration: " + defaultValue + ")");

		return defaultValue;
    }

	/**
	 * Maps the integer code: 0 is NONE, 1 is USE, 2 is NOT_USE; any other value, such as 5 or -1,
	 * matches no case and keeps NONE.
	 */
	private static GameGuideViewConfiguration.ImmersiveMode getImmersiveMode(int value) {
		GameGuideViewConfiguration.ImmersiveMode mode = GameGuideViewConfiguration.ImmersiveMode.NONE;
		switch (value) {
			case 0:
				mode = GameGuideViewConfiguration.ImmersiveMode.NONE;
				break;
			case 1:
				mode = GameGuideViewConfiguration.ImmersiveMode.USE;
				break;
			case 2:
				mode = GameGuideViewConfiguration.ImmersiveMode.NOT_USE;
				break;
		}

		return mode;
	}
}
