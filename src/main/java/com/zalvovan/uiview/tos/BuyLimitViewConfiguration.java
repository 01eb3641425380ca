/*
 * Holds the display options for a buy-limit view and builds them through the nested Builder. The
 * Builder constructor reads three session values, for the title bar, the dim and the stroke color.
 * A recognised session value locks its option, so later setter calls for it are only logged; an
 * empty or unrecognised value falls back to a default and leaves the setter free to change it.
 * build() copies the option fields into a configuration that offers only getters. toJSONObject and
 * toString serialize that configuration, nest the ControllerBarConfiguration, and write
 * ImmersiveMode as its integer value.
 */
package com.zalvovan.uiview.tos;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class BuyLimitViewConfiguration
{
	private boolean useTitleBar;
	private boolean useDetailTitleBar;
	private boolean useDim;
	/**
	 * Always a string that Color.parseColor accepted inside the Builder (the default is
	 * "#FFCC00"), because every path that assigns it validates first.
	 */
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
	 * Only Builder.build reaches this constructor, and the class has no setters, so the primitive
	 * and String options are fixed once it returns. The ControllerBarConfiguration reference is
	 * shared with the builder rather than copied, so its own setters can still change it
	 * afterwards.
	 */
	private BuyLimitViewConfiguration(Builder builder)
	{
		useTitleBar = builder.useTitleBar;
		useDetailTitleBar = builder.useDetailTitleBar;
		useDim = builder.useDim;
		strokeColor = builder.strokeColor;
		useFloatingBackButton = builder.useFloatingBackButton;
		useControllerBar = builder.useControllerBar;
		controllerBarConfiguration = builder.controllerBarConfiguration;
		useRotation = builder.useRotation;
		useProgressBar = builder.useProgressBar;
		useNotShowToday = builder.useNotShowToday;
		useLocalData = builder.useLocalData;
		useImmersiveSticky = builder.useImmersiveSticky;
	}

	public boolean isUseTitleBar()
	{
		return useTitleBar;
	}

	@Deprecated
	public boolean isUseDetailTitleBar()
	{
		return useDetailTitleBar;
	}

	public String getStrokeColor()
	{
		return strokeColor;
	}

	public boolean isUseDim()
	{
		return useDim;
	}

	public boolean isUseFloatingBackButton()
	{
		return useFloatingBackButton;
	}

	public boolean isUseControllerBar()
	{
		return useControllerBar;
	}

	public ControllerBarConfiguration getControllerBarConfiguration()
	{
		return controllerBarConfiguration;
	}

	public boolean isUseRotation()
	{
		return useRotation;
	}

	public boolean isUseProgressBar()
	{
		return useProgressBar;
	}

	public boolean isUseNotShowToday()
	{
		return useNotShowToday;
	}
	
	public boolean isUseLocalData() { return useLocalData; }

	public ImmersiveMode getUseImmersiveSticky() { return useImmersiveSticky; }

	/**
	 * Keys match the field names; useDetailTitleBar is not written. A JSONException is printed and
	 * the object is returned with whatever keys were put before the failure.
	 */
	public JSONObject toJSONObject()
	{
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("useTitleBar", useTitleBar);
			jsonObject.put("strokeColor", strokeColor);
			jsonObject.put("useDim", useDim);
			jsonObject.put("useFloatingBackButton", useFloatingBackButton);
			jsonObject.put("useControllerBar", useControllerBar);
			jsonObject.put("controllerBarConfiguration", controllerBarConfiguration.toJSONObject());
			jsonObject.put("useRotation", useRotation);
			jsonObject.put("useProgressBar", useProgressBar);
			jsonObject.put("useNotShowToday", useNotShowToday);
			jsonObject.put("useLocalData", useLocalData);
			// The enum is stored as its integer, so USE becomes 1 and NOT_USE becomes 2;
			// Builder.getImmersiveMode performs the reverse mapping.
			jsonObject.put("useImmersiveSticky", useImmersiveSticky.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public String toString()
	{
		return "BuyLimitViewConfiguration={useTitleBar=" + useTitleBar +
				",strokeColor=" + strokeColor +
				",useDim=" + useDim +
				",useFloatingBackButton=" + useFloatingBackButton +
				",useControllerBar=" + useControllerBar +
				",controllerBarConfiguration=" + controllerBarConfiguration +
				",useRotation=" + useRotation +
				",useProgressBar=" + useProgressBar +
				",useNotShowToday=" + useNotShowToday +
				",useLocalData=" + useLocalData +
				",useImmersiveSticky=" + useImmersiveSticky +
				"}";
	}

	/**
	 * Mutable on/off flags for five controller buttons, all true when built with the no-argument
	 * constructor, which is what the Builder starts with.
	 */
	public static class ControllerBarConfiguration
	{
		private boolean useBack = true;
		private boolean useForward = true;
		private boolean useRefresh = true;
		private boolean useBrowser = true;
		private boolean useShare = true;

		public ControllerBarConfiguration()
		{
		}

		public ControllerBarConfiguration(
				boolean useBack,
				boolean useForward,
				boolean useRefresh,
				boolean useBrowser,
				boolean useShare)
		{

			this.useBack = useBack;
			this.useForward = useForward;
			this.useRefresh = useRefresh;
			this.useBrowser = useBrowser;
			this.useShare = useShare;
		}

		public boolean isUseBack()
		{
			return useBack;
		}

		public void setUseBack(boolean useBack)
		{
			this.useBack = useBack;
		}

		public boolean isUseForward()
		{
			return useForward;
		}

		public void setUseForward(boolean useForward)
		{
			this.useForward = useForward;
		}

		public boolean isUseRefresh()
		{
			return useRefresh;
		}

		public void setUseRefresh(boolean useRefresh)
		{
			this.useRefresh = useRefresh;
		}

		public boolean isUseBrowser()
		{
			return useBrowser;
		}

		public void setUseBrowser(boolean useBrowser)
		{
			this.useBrowser = useBrowser;
		}

		public boolean isUseShare()
		{
			return useShare;
		}

		public void setUseShare(boolean useShare)
		{
			this.useShare = useShare;
		}

		public JSONObject toJSONObject()
		{
			final JSONObject jsonObject = new JSONObject();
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

		public String toString()
		{
			return "{useBack=" + useBack +
					",useForward=" + useForward +
					",useRefresh=" + useRefresh +
					",useShare=" + useShare +
					"}";
		}
	}

	/**
	 * Each constant carries the integer used in JSON. NONE is the Builder default and the fallback
	 * for unknown integers.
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

	public static class Builder
	{
		/**
		 * Log tag used when a setter is ignored because the session already fixed that option.
		 */
		private static final String TAG = Builder.class.getName();

		private boolean useTitleBar;
		/**
		 * Set only when the session value was "true" or "false" in any case; while it is set,
		 * setUseTitleBar changes nothing.
		 */
		private boolean gmc2TitleBar;
		private boolean useDetailTitleBar;
		private boolean useDim;
		/**
		 * Same locking rule as gmc2TitleBar, applied to setUseDim.
		 */
		private boolean gmc2Dim;
		private String strokeColor;
		/**
		 * True only when the session color passed Color.parseColor; while it is set,
		 * setStrokeColor changes nothing.
		 */
		private boolean gmc2StrokeColor;
		private boolean useFloatingBackButton;
		private boolean useControllerBar;
		private ControllerBarConfiguration controllerBarConfiguration;

		private boolean useRotation;
		private boolean useProgressBar;
		private boolean useNotShowToday;
		private boolean useLocalData;
		private ImmersiveMode useImmersiveSticky;

		public Builder()
		{
			String use;

			// Traced cases: "False" gives useTitleBar false and locks it; "TRUE" gives true and
			// locks it; an empty value, null or something like "yes" gives true and leaves it
			// unlocked. TextUtils.isEmpty treats null as empty.
			use = SessionImpl.getInstance().getUrl("buy_limit_use_gnb");
			if (TextUtils.isEmpty(use)) {
				useTitleBar = true;
				gmc2TitleBar = false;
			} else {
				if (use.equalsIgnoreCase("true")) {
					useTitleBar = true;
					gmc2TitleBar = true;
				} else if (use.equalsIgnoreCase("false")) {
					useTitleBar = false;
					gmc2TitleBar = true;
				} else {
					useTitleBar = true;
					gmc2TitleBar = false;
				}
			}
			// Not driven by the session; it starts off and only the deprecated setter changes it.
			useDetailTitleBar = false;

			// Uses the same three-way rule as the title bar, with dim on by default.
			use = SessionImpl.getInstance().getUrl("buy_limit_use_dim");
			if (TextUtils.isEmpty(use)) {
				useDim = true;
				gmc2Dim = false;
			} else {
				if (use.equalsIgnoreCase("true")) {
					useDim = true;
					gmc2Dim = true;
				} else if (use.equalsIgnoreCase("false")) {
					useDim = false;
					gmc2Dim = true;
				} else {
					useDim = true;
					gmc2Dim = false;
				}
			}

			String color = SessionImpl.getInstance().getUrl("buy_limit_stroke_color");
			if (TextUtils.isEmpty(color)) {
				// GMC2서버에서 내려오는 색이 없으면 기존값으로 설정하고 외부에서는 변경 가능하게 한다.
				strokeColor = "#FFCC00";
				gmc2StrokeColor = false;
			} else {
				// GMC2서버에서 내려오는 색이 있지만 올바르지 않으면 기존값으로 설정하고 외부에서는 변경 가능하게 한다.
				try {
					// Validates the value only; the parsed int is discarded and the string itself
					// is kept. For example, "#12345" throws, so the default is used and
					// setStrokeColor stays usable.
					Color.parseColor(color);
					strokeColor = color;
					gmc2StrokeColor = true;
				} catch (IllegalArgumentException ex) {
					strokeColor = "#FFCC00";
					gmc2StrokeColor = false;
				}
			}

			// None of the remaining options come from the session. The progress bar is on, every
			// other flag is off, and immersive mode is NONE.
			useFloatingBackButton = false;
			useControllerBar = false;
			controllerBarConfiguration = new ControllerBarConfiguration();
			useRotation = false;
			useProgressBar = true;
			useNotShowToday = false;
			useLocalData = false;
			useImmersiveSticky = ImmersiveMode.NONE;
		}

		/**
		 * Returns this in every case so calls can be chained, even when the value is ignored.
		 */
		public Builder setUseTitleBar(boolean useTitleBar)
		{
			if (gmc2TitleBar) {
				Log.i(TAG, "Since a useTitleBar was set from gmc2, this value is ignored");
			} else {
				this.useTitleBar = useTitleBar;
			}
			return this;
		}

		@Deprecated
		public Builder setUseDetailTitleBar(boolean useDetailTitleBar)
		{
			this.useDetailTitleBar = useDetailTitleBar;
			return this;
		}

		/**
		 * An invalid color is printed and the previous color is kept, so strokeColor keeps its
		 * parseable-string guarantee.
		 */
		public Builder setStrokeColor(String strokeColor)
		{
			if (gmc2StrokeColor) {
				Log.i(TAG, "Since a strokeColor was set from gmc2, this value is ignored");
			} else {
				try {
					Color.parseColor(strokeColor);
					this.strokeColor = strokeColor;
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
			}
			return this;
		}

		public Builder setUseDim(boolean useDim)
		{
			if (gmc2Dim) {
				Log.i(TAG, "Since a useDim was set from gmc2, this value is ignored");
			} else {
				this.useDim = useDim;
			}
			return this;
		}

		public Builder setUseFloatingBackButton(boolean useFloatingBackButton)
		{
			this.useFloatingBackButton = useFloatingBackButton;
			return this;
		}

		public Builder setUseControllerBar(boolean useControllerBar)
		{
			this.useControllerBar = useControllerBar;
			return this;
		}

		/**
		 * Replaces the default all-true instance; build() passes this same object on without
		 * copying it.
		 */
		public Builder setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration)
		{
			this.controllerBarConfiguration = controllerBarConfiguration;
			return this;
		}

		public Builder setUseRotation(boolean useRotation)
		{
			this.useRotation = useRotation;
			return this;
		}

		public Builder setUseProgressBar(boolean useProgressBar)
		{
			this.useProgressBar = useProgressBar;
			return this;
		}

		public Builder setUseNotShowToday(boolean useNotShowToday)
		{
			this.useNotShowToday = useNotShowToday;
			return this;
		}

		public Builder setUseLocalData(boolean useLocalData)
		{
			this.useLocalData = useLocalData;
			return this;
		}

		public Builder setUseImmersiveSticky(ImmersiveMode useImmersiveSticky) {
			this.useImmersiveSticky = useImmersiveSticky;
			return this;
		}

		/**
		 * Can be called more than once, and each call returns a new configuration with the
		 * builder's current values. All of them share one ControllerBarConfiguration instance.
		 */
		public BuyLimitViewConfiguration build()
		{
			return new BuyLimitViewConfiguration(this);
		}

		/**
		 * Inverse of ImmersiveMode.getValue: 0, 1 and 2 map to their constants, and any other
		 * value, for example 7, maps to NONE.
		 */
		private ImmersiveMode getImmersiveMode(int value) {
			ImmersiveMode immersiveMode;
			switch (value) {
				case 0: immersiveMode = ImmersiveMode.NONE;
					break;
				case 1: immersiveMode = ImmersiveMode.USE;
					break;
				case 2: immersiveMode = ImmersiveMode.NOT_USE;
					break;
				default: immersiveMode = ImmersiveMode.NONE;
					break;
			}
			return immersiveMode;
		}
	}
}
