/*
 * Keeps game guide pages in a WebView's localStorage in step with a server. requestInfo sends the
 * stored version and locale, and parseResponse decides whether a refresh is due. For each listed
 * item it either fetches and stores the content or removes it. Each finished write raises
 * updatedCount, and saveVersion persists the new version and locale only once updatedCount reaches
 * totalCount. The constructor reads GameGuideDataManager's static preferences, which exist only
 * after one of that class's Context-taking methods has run.
 */
package com.zalvovan.uiview.gameguide;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameGuideContentManager {
	private static final String TAG = GameGuideContentManager.class.getCanonicalName();

	/**
	 * Status values of list entries: created, updated and deleted.
	 */
	public final String CONTENT_CREATED = "c";
	public final String CONTENT_UPDATED = "u";
	public final String CONTENT_DELETED = "d";

	private WebView webView = null;

	private long currentVersion = 0;
	private long updateVersion = 0;

	private String currentLocale = null;
	private String updateLocale = null;

	/**
	 * Progress counters shared with the asynchronous fetch and script callbacks.
	 */
	private int totalCount;
	private int updatedCount;

	public GameGuideContentManager(WebView webView) {
		this.webView = webView;
		this.currentVersion = GameGuideDataManager.getGameGuideVersion();
		this.updateVersion = 0;
		this.currentLocale = GameGuideDataManager.getGameGuideLocale();
		this.updateLocale = null;
	}

	/**
	 * 리소스 정보 요청
	 */
	public void requestInfo() {
		Log.d(TAG, "requestInfo");

		final String analyticsUrl = SessionImpl.getInstance().getUrl("gameGuideUrl");

		if(TextUtils.isEmpty(analyticsUrl)) {
			Log.e(TAG, "GameGuideUrl is null or empty.");
			return;
		}

		// Uses the configured language, or else the device default such as "en_US".
		String locale = ConfigurationImpl.getInstance().getLanguage();

		if(TextUtils.isEmpty(locale)) {
			locale = Locale.getDefault().toString();
		}

		// On a first run with no stored guide locale, the request's locale becomes the guide
		// locale.
		if (TextUtils.isEmpty(currentLocale)) {
			currentLocale = locale;
		}

		final String url = String.format("%s/api/1/contentslist", analyticsUrl);

		Map<String, String> params = new HashMap<String, String>();
		params.put("version", String.valueOf(currentVersion));
		params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
		params.put("locale", locale);
		// "locale" is the current language, while "guideLocale" is the locale the stored content
		// is in.
		params.put("guideLocale", currentLocale);

		HttpAsyncTask task = new HttpAsyncTask(url, "GET");

		task.addHeader("Accept", "application/json");

		task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String data) {
				Log.d(TAG, data);

				if (result.isSuccess()) {
					Log.d(TAG, data);
					parseResponse(data);
				} else {
					Log.e(TAG, "requestInfo error " + result.toString());
				}
			}
		});
	}

	private void parseResponse(String data) {
		try {
			JSONObject root = new JSONObject(data);
			// A response without errorCode counts as success.
			int errorCode = root.optInt("errorCode", 0); // return 0 is success

			if (errorCode != 0) {
				String errorInfo = root.optString("errorInfo");
				String errorMessage = root.optString("errorMessage");
				String errorCause = root.optString("errorCause");

				Log.e(TAG, "RequestInfo Error" + "errorInfo: " + errorInfo + "errorMessage: " + errorMessage + "errorCause: " + errorCause);
			} else {
				this.updateLocale = root.optString("guideLocale", null);
				this.updateVersion = root.optLong("updateVersion", 0);
				Log.i(TAG, "CurrentLocale: " + currentLocale + ", updateLocale: " + updateLocale);
				Log.i(TAG, "CurrentVersion: " + currentVersion + ", updateVersion: " + updateVersion);

				// Without a server locale, nothing is refreshed or saved.
				if (TextUtils.isEmpty(updateLocale)) {
					Log.w(TAG, "Locale is null or empty.");
					return;
				}

				// Refreshes on a locale change or a newer version. Example: with "ko_KR" at
				// version 5 stored, a reply of "ko_KR" and 5 is current, while "en_US" and 5, or
				// "ko_KR" and 6, starts a refresh.
				if (false == currentLocale.equalsIgnoreCase(updateLocale) || updateVersion > currentVersion) {

					// 변경된 리소스 항목 요청
					JSONArray jsonArry = root.optJSONArray("list");

					if (jsonArry != null && jsonArry.length() > 0) {
						totalCount = jsonArry.length();
						updatedCount = 0;

						for (int i = 0; i < totalCount; i++) {
							JSONObject jsonObject = (JSONObject) jsonArry.get(i);

							String status = jsonObject.optString("status");
							final String detailId = jsonObject.optString("detailId");
							final String contentsURL = jsonObject.optString("contentsEditorPath");

							// An entry with an empty status or detailId, an unknown status or a
							// failed fetch never raises updatedCount. The version then stays
							// unsaved, so the next requestInfo asks with the old version again.
							if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(detailId)) {

								if (status.equalsIgnoreCase(CONTENT_CREATED)) {
									requestContentData(detailId, contentsURL);
								} else if (status.equalsIgnoreCase(CONTENT_UPDATED)) {
									requestContentData(detailId, contentsURL);
								} else if (status.equalsIgnoreCase(CONTENT_DELETED)) {
									deleteContentData(detailId);
								} else {
									Log.e(TAG, "parseResponse error: Not defined status.");
								}
							}
						}
					} else {
						// With no items, 0 equals 0, so saveVersion stores the new version and
						// locale at once.
						totalCount = 0;
						updatedCount = 0;
						saveVersion();
					}
				} else {
					Log.i(TAG, "This is the latest version.");
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestContentData(final String detailId, String url) {
		Log.d(TAG, "requestContentData: " + url);

		if (!TextUtils.isEmpty(url)) {
			HttpAsyncTask task = new HttpAsyncTask(url, "GET");
			task.execute(new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String data) {
					Log.d(TAG, data);

					if (result.isSuccess()) {
						saveContentData(detailId, data);
					} else {
						Log.e(TAG, "requestContentData error: " + result.toString());
					}
				}
			});
		} else {
			Log.w(TAG, "contentsURL is empty. skip request");
			// Counted as done without a script run.
			updatedCount++;
			saveVersion();
		}
	}

	/**
	 * Empty data is neither written nor counted.
	 */
	private void saveContentData(String key, String data) {
		Log.d(TAG, "saveContentData " + data);

		if (!TextUtils.isEmpty(data)) {
			data = data.trim();

			StringBuilder builder = new StringBuilder();
			// Example: key "12" and data "<p>Hi</p>" give window.localStorage.setItem("12",
			// "<p>Hi</p>");
			builder.append("window.localStorage.setItem(").append(toJavascriptString(key)).append(", ").append(toJavascriptString(data)).append(");");

			evaluateJavascript(builder, key);
		}
	}

	private void deleteContentData(String key) {
		Log.d(TAG, "deleteContentData " + key);

		StringBuilder builder = new StringBuilder();
		builder.append("window.localStorage.removeItem(").append(toJavascriptString(key)).append(");");

		evaluateJavascript(builder, key);
	}

	private static String toJavascriptString(String value) {
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	private void evaluateJavascript(StringBuilder sb, String key) {
		// From KitKat the count rises in the callback after the script has run. Before that,
		// loadUrl gives no completion signal, so the write is counted straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(sb.toString(), new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					updatedCount++;
					saveVersion();
				}
			});
		} else {

			sb.insert(0, "javascript:");

			webView.loadUrl(sb.toString());

			updatedCount++;
			saveVersion();
		}
	}

	/**
	 * Example: with 3 items, only the completion of the third write stores the version. The
	 * current fields are updated too, so a later requestInfo on this instance starts from the new
	 * version.
	 */
	private void saveVersion() {

		if (updatedCount == totalCount) {
			Log.d(TAG, "save Version: " + updateVersion + ", Locale:  " + updateLocale);

			GameGuideDataManager.setGameGuideVersion(updateVersion);
			GameGuideDataManager.setGameGuideLocale(updateLocale);

			currentVersion = updateVersion;
			currentLocale = updateLocale;
		}
	}
};
