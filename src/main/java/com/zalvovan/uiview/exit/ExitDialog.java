/*
 * Shows an exit popup that offers a promoted game beside cancel and exit buttons. The constructor
 * parses a JSON string into the image URL, link and sequence number. onCreate records the package
 * name and runs adjustLayout, which loads a portrait or landscape layout, fills the image from a
 * cached file or a bundled drawable, caps the image height and wires the four buttons, each
 * reporting to ExitLog. onConfigurationChanged runs adjustLayout again so the layout follows the
 * new orientation.
 */
package com.zalvovan.uiview.exit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends ZalvovanDialog {
	private static final String TAG = ExitDialog.class.getName();

	private Button closeButton;
	private ImageView gameButton;
	private TextView defaultTextView;
	private Button cancelButton;
	private Button exitButton;
	private Activity activity = null;
	private View.OnClickListener closeGameListener = null;

	private String gameUrl = null;
	private String currentPackageName = null;
	private String imageUrl = null;
	/**
	 * Starts as "" so the game button does nothing until the JSON supplies a link.
	 */
	private String link = "";
	/**
	 * Reported to ExitLog when the view opens and when the game image is tapped; the fixed codes
	 * -1, -2 and -3 stand for the cancel, exit and close buttons.
	 */
	private int seq = 0;

	public ExitDialog(Activity activity, View.OnClickListener closeGameListener, int theme, String jsonString, String gameUrl) {
		super(activity, theme);
		this.activity = activity;
		this.closeGameListener = closeGameListener;
		this.gameUrl = gameUrl;

		setExitDialogInformation(jsonString);
	}

	/**
	 * A null string, malformed JSON or a missing "game" object leaves every field at its default,
	 * so the dialog shows the default image and a game button that does nothing.
	 */
	private void setExitDialogInformation(String jsonString) {
		if (jsonString == null) {
			return;
		}

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		JSONObject gameJsonObj = jsonObject.optJSONObject("game");
		if (gameJsonObj == null)
			return;

		// The null fallback keeps imageUrl null when "imgUrl" is absent, which setExitImage treats
		// the same as empty.
		imageUrl = gameJsonObj.optString("imgUrl", null);
		link = gameJsonObj.optString("link");
		seq = gameJsonObj.optInt("seq");
	}

	/**
	 * Makes the image fill the main column's share of the screen width at its own aspect ratio,
	 * capped at 70% of screen height. Example: width 1080 with weights 1, 8, 1 gives a column of
	 * 864; a 432x600 image scales by 2 to 1200 high, which is kept on a 1920-high screen (cap
	 * 1344) but cut to 1120 on a 1600-high one.
	 */
	private void adjustImageViewHeight(Context context, float screenWidth, float screenHeight) {
		View leftBlankView = this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_left_blank"));
		View rightBlankView = this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_right_blank"));
		LinearLayout mainView = (LinearLayout) this.findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_mainview"));
		LinearLayout.LayoutParams leftBlankParams = (LinearLayout.LayoutParams)leftBlankView.getLayoutParams();
		LinearLayout.LayoutParams rightBlankParams = (LinearLayout.LayoutParams)rightBlankView.getLayoutParams();
		LinearLayout.LayoutParams mainViewLayout = (LinearLayout.LayoutParams)mainView.getLayoutParams();
		float leftBlankWidthWeight = leftBlankParams.weight;
		float rightBlankWidthWeight = rightBlankParams.weight;
		float mainViewWidthWeight = mainViewLayout.weight;

		// Reads the drawable that setExitImage just set, so this must run after it.
		float cropedImageWidth = (float)gameButton.getDrawable().getIntrinsicWidth();
		float cropedImageHeight = (float)gameButton.getDrawable().getIntrinsicHeight();

		float imageScalefactor = (screenWidth * mainViewWidthWeight / (leftBlankWidthWeight + rightBlankWidthWeight + mainViewWidthWeight)) / cropedImageWidth;

		float defaultImageHeight = cropedImageHeight * imageScalefactor;
		RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams)gameButton.getLayoutParams();
		ivParams.height = (defaultImageHeight > screenHeight * 0.7f ) ? (int)(screenHeight * 0.7f) : (int)defaultImageHeight;
		gameButton.setLayoutParams(ivParams);
	}

	/**
	 * The content view must be set before the lookups, and the view fields are replaced on every
	 * call so the listeners attach to the fresh views.
	 */
	private void loadLayout(Context context, boolean isPortrait) {
		final int layoutId = Utils.getResourceId(context, "layout", (isPortrait) ? "marblepop_exitview_portrait" : "marblepop_exitview_landscape");
		setContentView(layoutId);

		int id = 0;
		id = Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton");
		gameButton = (ImageView) this.findViewById(id);
		id = Utils.getResourceId(context, "id", "marblepop_exitview_closebutton");
		closeButton = (Button) this.findViewById(id);
		id = Utils.getResourceId(context, "id", "marblepop_exitview_cancelbutton");
		cancelButton = (Button) this.findViewById(id);
		id = Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton");
		exitButton = (Button) this.findViewById(id);
		id = Utils.getResourceId(context, "id", "marblepop_exitview_default_text");
		defaultTextView = (TextView) this.findViewById(id);
	}

	/**
	 * A non-empty URL gives a real image only when ExitNetwork already holds a cached file;
	 * otherwise the call starts a download for a later showing and the default image is used now.
	 */
	private void setExitImage(String imageUrl, boolean isPortrait) {
		if (TextUtils.isEmpty(imageUrl)) {
			setDefaultExitImage(isPortrait);
			return;
		}

		final ExitNetwork.GetBitmapListener listener = new ExitNetwork.GetBitmapListener() {
			@Override
			public void onGet(int statusCode, Bitmap bitmap) {
			}
		};

		Bitmap bitmap = ExitNetwork.getBitmap(activity.getApplicationContext(), imageUrl, listener);
		if (bitmap != null) {
			// The default text is hidden only when a downloaded image replaces the default one.
			defaultTextView.setVisibility(View.INVISIBLE);
			gameButton.setImageBitmap(bitmap);
		} else {
			setDefaultExitImage(isPortrait);
		}
	}

	private void setDefaultExitImage(boolean isPortrait)
	{
		String drawableName = "marblepop_exit_default_game_" + ((isPortrait) ? "portrait":"landscape");
		// Looks up, for example, "marblepop_exit_default_game_portrait" in this app's package, so
		// currentPackageName must already be set.
		int drawableId = activity.getResources().getIdentifier(drawableName, "drawable", currentPackageName);
		Drawable drawable = activity.getResources().getDrawable(drawableId);
		gameButton.setImageDrawable(drawable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before adjustLayout, whose default-image lookup uses it.
		currentPackageName = activity.getPackageName();

		adjustLayout();
		ExitLog.showExitView(seq);
	}

	private void adjustLayout() {
		WindowManager window = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

		Display display = window.getDefaultDisplay();

		// The current orientation picks both the layout variant and the default drawable.
		boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Context context = activity.getApplicationContext();
 
		loadLayout(context, isPortrait);
		setExitImage(imageUrl, isPortrait);
		adjustImageViewHeight(context, display.getWidth(), display.getHeight());

		// 창닫기 클릭
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitLog.clickExitView(-3);
				ExitDialog.this.cancel();
			}
		});

		// 게임 종료 클릭
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "User clicked : close game");
				ExitLog.exitGame(-2);
				closeGameListener.onClick(v);
			}
		});

		// 게임 버튼 클릭
		gameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "User clicked : game button");
				// With no link, tapping the image neither logs nor navigates.
				if (TextUtils.isEmpty(link)) {
					return;
				}

				ExitLog.clickExitView(seq);

				if (true == link.contains("http://[run]")) {
					String runTarget = link.substring(12);

					DialogUtility.showRunorInstallGame(activity, gameUrl, runTarget, 0, null);
				} else {
					// If no app can handle the URI, the exception is printed and the dialog stays
					// open.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// 그만두기 클릭
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "User clicked : cancel button");
				ExitLog.clickExitView(-1);
				ExitDialog.this.cancel();
			}
		});
	}

	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();
		adjustLayout();
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		super.setOnCancelListener(onCancelListener);

		if (link == null) {
			link = "";
		}
	}

	@Override
	public void show() {
		Log.d(TAG, "exitView opend");
		super.show();
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "exitView closed");
		super.dismiss();
	}
}
