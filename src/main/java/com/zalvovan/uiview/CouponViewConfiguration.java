package com.zalvovan.uiview;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponViewConfiguration {
	public static class ControllerBarConfiguration {
		private boolean useBack;
		private boolean useForward;
		private boolean useRefresh;
		private boolean useBrowser;
		private boolean useShare;

		public ControllerBarConfiguration() {
			useBack = true;
			useForward = true;
			useRefresh = true;
			useBrowser = true;
			useShare = true;
		}

		public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser,
				boolean useShare) {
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

		public void setJSONObject(JSONObject config) {
			if (config != null) {
				useBack = config.optBoolean("useBack", useBack);
				useForward = config.optBoolean("useForward", useForward);
				useRefresh = config.optBoolean("useRefresh", useRefresh);
				useBrowser = config.optBoolean("useBrowser", useBrowser);
				useShare = config.optBoolean("useShare", useShare);
			}
		}

		public JSONObject toJSONObject() {
			JSONObject config = new JSONObject();

			try {
				config.put("useBack", useBack);
				config.put("useForward", useForward);
				config.put("useRefresh", useRefresh);
				config.put("useBrowser", useBrowser);
				config.put("useShare", useShare);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return config;
		}

		@Override
		public String toString() {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("{");
			strBuilder.append("useBack=" + useBack);
			strBuilder.append(",useForward=" + useForward);
			strBuilder.append(",useRefresh=" + useRefresh);
			strBuilder.append(",useBrowser=" + useBrowser);
			strBuilder.append(",useShare=" + useShare);
			strBuilder.append("}");

			return strBuilder.toString();
		}
	}

	public static enum ImmersiveMode {
		NONE(0), USE(1), NOT_USE(2);
		int value;

		private ImmersiveMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static class Builder {
		private static final String TAG = Builder.class.getName();
		private boolean useTitleBar = true;
		private String strokeColor;
		private boolean useDim = false;
		private boolean useFloatingBackButton;
		private boolean useControllerBar;
		private ControllerBarConfiguration controllerBarConfiguration;
		private boolean useRotation;
		private boolean useProgressBar;
		private boolean useNotShowToday;
		private boolean useLocalData;
		private ImmersiveMode useImmersiveSticky;

		// for priority
		private boolean gmc2StrokeColor;
		private boolean gmc2FloatingBackButton;

		public Builder() {
			/*
			 * The gmc2 information is priority.
			 *
			 */

			// strokeColor
			String strokeColor = SessionImpl.getInstance().getUrl("strokeColor");
			if (TextUtils.isEmpty(strokeColor)) {
				this.strokeColor = "#FFCC00";
				gmc2StrokeColor = false;
			} else {
				try {
					Color.parseColor(strokeColor);
					this.strokeColor = strokeColor;
					gmc2StrokeColor = true;
				} catch (IllegalArgumentException e) {
					this.strokeColor = "#FFCC00";
					gmc2StrokeColor = false;
				}
			}

			// couponFloatingBackButton on=true, off=false
			String couponFloatingBackButton = SessionImpl.getInstance().getUrl("couponFloatingBackButton");
			if (TextUtils.isEmpty(couponFloatingBackButton)) {
				useFloatingBackButton = true;
				gmc2FloatingBackButton = false;
			} else if (couponFloatingBackButton.equalsIgnoreCase("true")) {
				useFloatingBackButton = true;
				gmc2FloatingBackButton = true;
			} else if (couponFloatingBackButton.equalsIgnoreCase("false")) {
				useFloatingBackButton = false;
				gmc2FloatingBackButton = true;
			} else {
				useFloatingBackButton = true;
				gmc2FloatingBackButton = false;
			}

			/*
			 * The default setting.
			 *
			 */

			// API
			useControllerBar = false;
			controllerBarConfiguration = new ControllerBarConfiguration();
			useRotation = false;
			useProgressBar = true;
			useNotShowToday = false;
			useLocalData = false;
			useImmersiveSticky = ImmersiveMode.NONE;
		}

		/**
		 * set the title bar is used or not.
		 *
		 * @param use
		 *            : is used to title bar.
		 * @return hierarchical builder
		 */
		public Builder setUseTitleBar(boolean use) {
			useTitleBar = use;
			return this;
		}

		/**
		 * set the stroke color at the title bar.
		 *
		 * @param color
		 *            : hex color
		 * @return hierarchical builder
		 */
		public Builder setStrokeColor(String color) {
			// check priority
			if (gmc2StrokeColor) {
				Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
				return this;
			}

			try {
				Color.parseColor(color);
				strokeColor = color;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * set the dim mode.
		 *
		 * @param use
		 * @return hierarchical builder
		 */
		public Builder setUseDim(boolean use) {
			useDim = use;
			return this;
		}

		/**
		 * set the floating back button.
		 *
		 * @param use
		 *            : floating back button
		 * @return hierarchical builder
		 */
		public Builder setUseFloatingBackButton(boolean use) {
			// check priority
			if (gmc2FloatingBackButton) {
				Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
				return this;
			}

			useFloatingBackButton = use;
			return this;
		}

		/**
		 * set the use of the controller bar.
		 *
		 * @param use
		 * @return hierarchical builder
		 */
		public Builder setUseControllerBar(boolean use) {
			useControllerBar = use;
			return this;
		}

		/**
		 * set the configuration the controller bar.
		 *
		 * @param config
		 * @return hierarchical builder
		 */
		public Builder setControllerBarConfiguration(ControllerBarConfiguration config) {
			controllerBarConfiguration = config;
			return this;
		}

		/**
		 * set the use of rotation.
		 *
		 * @param use
		 * @return hierarchical builder
		 * 
		 * @deprecated this value is always ignored.
		 */
		@Deprecated
		public Builder setUseRotation(boolean use) {
			Log.i(TAG, "useRotation is always false.");

			return this;
		}

		/**
		 * set the use of the progress bar.
		 *
		 * @param use
		 * @return hierarchical builder
		 */
		public Builder setUseProgressBar(boolean use) {
			useProgressBar = use;
			return this;
		}

		/**
		 * set the use of "not show today" menu.
		 *
		 * @param use
		 * @return hierarchical builder
		 */
		public Builder setUseNotShowToday(boolean use) {
			useNotShowToday = use;
			return this;
		}

		public Builder setUseLocalData(boolean use) {
			useLocalData = use;
			return this;
		}

		/**
		 * set the use of the immersive sticky.
		 *
		 * @param mode
		 * @return hierarchical builder
		 */
		public Builder setUseImmersiveSticky(ImmersiveMode mode) {
			useImmersiveSticky = mode;
			return this;
		}

		/**
		 * set configuration
		 *
		 * @param config
		 * @return hierarchical builder
		 */
		public Builder setJSONObject(JSONObject config) {
			if (config != null) {
				useTitleBar = config.optBoolean("useTitleBar", useTitleBar);

				// check priority
				if (gmc2StrokeColor) {
					Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
				} else {
					String color = config.optString("strokeColor", strokeColor);
					if (!TextUtils.isEmpty(color)) {
						setStrokeColor(color);
					}
				}

				useDim = config.optBoolean("useDim", useDim);

				// check priority
				if (gmc2FloatingBackButton) {
					Log.i(TAG, "Since a useFloatingBackButton was set from gmc2, this value is ignored");
				} else {
					useFloatingBackButton = config.optBoolean("useFloatingBackButton", useFloatingBackButton);
				}

				useControllerBar = config.optBoolean("useControllerBar", useControllerBar);

				JSONObject controllerBarConfig = config.optJSONObject("controllerBarConfiguration");
				if (controllerBarConfig != null) {
					controllerBarConfiguration.setJSONObject(controllerBarConfig);
				}

				Log.i(TAG, "useRotation is always false.");
				useRotation = false;

				useProgressBar = config.optBoolean("useProgressBar", useProgressBar);
				useNotShowToday = config.optBoolean("useNotShowToday", useNotShowToday);
				useLocalData = config.optBoolean("useLocalData", useLocalData);
				useImmersiveSticky = getImmersiveMode(
						config.optInt("useImmersiveSticky", useImmersiveSticky.getValue()));
			}

			return this;
		}

		/**
		 * create the CouponViewConfiguration class
		 *
		 * @return CouponViewConfiguration class
		 */
		public CouponViewConfiguration build() {
			return new CouponViewConfiguration(this);
		}

		private ImmersiveMode getImmersiveMode(int value) {
			ImmersiveMode mode;

			switch (value) {
			case 1:
				mode = ImmersiveMode.USE;
				break;
			case 2:
				mode = ImmersiveMode.NOT_USE;
				break;
			case 0:
			default:
				mode = ImmersiveMode.NONE;
				break;
			}

			return mode;
		}
	}

	// components
	private boolean useTitleBar;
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

	private CouponViewConfiguration(Builder builder) {
		useTitleBar = builder.useTitleBar;
		strokeColor = builder.strokeColor;
		useDim = builder.useDim;
		useFloatingBackButton = builder.useFloatingBackButton;
		useControllerBar = builder.useControllerBar;
		controllerBarConfiguration = builder.controllerBarConfiguration;
		useRotation = builder.useRotation;
		useProgressBar = builder.useProgressBar;
		useNotShowToday = builder.useNotShowToday;
		useLocalData = builder.useLocalData;

		useImmersiveSticky = builder.useImmersiveSticky;
	}

	/**
	 * get the title bar is used or not.
	 *
	 * @return using title bar
	 */
	public boolean isUseTitleBar() {
		return useTitleBar;
	}

	/**
	 * get the stroke color at the title bar.
	 *
	 * @return stroke color
	 */
	public String getStrokeColor() {
		return strokeColor;
	}

	/**
	 * get the dim mode.
	 *
	 * @return using dim
	 */
	public boolean isUseDim() {
		return useDim;
	}

	/**
	 * get the use of floating back button.
	 *
	 * @return using floating back button
	 */
	public boolean isUseFloatingBackButton() {
		return useFloatingBackButton;
	}

	/**
	 * get the use of the controller bar.
	 *
	 * @return using controller bar
	 */
	public boolean isUseControllerBar() {
		return useControllerBar;
	}

	/**
	 * get the controller bar configuration.
	 *
	 * @return controller bar configuration
	 */
	public ControllerBarConfiguration getControllerBarConfiguration() {
		return controllerBarConfiguration;
	}

	/**
	 * get the use of rotation.
	 *
	 * @return using rotation
	 */
	@Deprecated
	public boolean isUseRotation() {
		return useRotation;
	}

	/**
	 * get the use of the progress bar.
	 *
	 * @return using progress bar
	 */
	public boolean isUseProgressBar() {
		return useProgressBar;
	}

	/**
	 * get the use of "not show today" menu.
	 *
	 * @return using not show today menu
	 */
	public boolean isUseNotShowToday() {
		return useNotShowToday;
	}

	/**
	 * get the use of local data
	 * 
	 * @return using local data
	 */
	public boolean isUseLocalData() {
		return useLocalData;
	}

	/**
	 * get the use of the immersive sticky.
	 * 
	 * @return ImmersiveMode
	 */
	public ImmersiveMode getUseImmersiveSticky() {
		return useImmersiveSticky;
	}

	/**
	 * @hide
	 */
	public JSONObject toJSONObject() {
		JSONObject config = new JSONObject();

		try {
			config.put("useTitleBar", useTitleBar);
			config.put("strokeColor", strokeColor);
			config.put("useDim", useDim);
			config.put("useFloatingBackButton", useFloatingBackButton);
			config.put("useControllerBar", useControllerBar);
			config.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
			config.put("useRotation", useRotation);
			config.put("useProgressBar", useProgressBar);
			config.put("useNotShowToday", useNotShowToday);
			config.put("useLocalData", useLocalData);
			config.put("useImmersiveSticky", useImmersiveSticky.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return config;
	}

	/**
	 * @hide
	 * 
	 */
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("CouponViewConfiguration={");
		strBuilder.append("useTitleBar=" + useTitleBar);
		strBuilder.append(",strokeColor=" + strokeColor);
		strBuilder.append(",useDim=" + useDim);
		strBuilder.append(",useFloatingBackButton=" + useFloatingBackButton);
		strBuilder.append(",useControllerBar=" + useControllerBar);
		strBuilder.append(",controllerBarConfiguration=" + controllerBarConfiguration);
		strBuilder.append(",useRotation=" + useRotation);
		strBuilder.append(",useProgressBar=" + useProgressBar);
		strBuilder.append(",useNotShowToday=" + useNotShowToday);
		strBuilder.append(",useLocalData=" + useLocalData);
		strBuilder.append(",useImmersiveSticky=" + useImmersiveSticky);
		strBuilder.append("}");

		return strBuilder.toString();
	}

}
