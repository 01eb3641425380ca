/*
 * Fetches promotion web-view info from a server, caches HTML pages and their images on the device,
 * and shows a promotion dialog for a screen location, through one shared instance. Session
 * callbacks reset the state, raise a per-player skip counter and start the info request.
 * showWebView waits on the session state and on popupStatus: it re-queues itself as a Runnable
 * until the info callback drains the queue and re-runs it with isRequestAtQueue set. popupStatus,
 * isCalledPromotion, queue, showUrlMap and currentLocation are shared by network callbacks, worker
 * threads and the UI thread.
 */
package com.zalvovan.uiview.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.uiview.v2.promotion.PromotionLog;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements IUIView {

	private static final String TAG = Promotion.class.getName();
	private static final String VERSION = "1.3.0.4007.4";

	private PromotionViewConfiguration configuration;
	private PromotionDialog promotionDialog;
	/**
	 * Set to 1 when the info request is sent, 2 after its JSON parses, and back to 0 on any
	 * failure; while it is 1 no second info request is sent.
	 */
	private volatile int popupStatus; //0: 요청전 , 1: 요청중, 2: 요청 성공
	/**
	 * Set true once a show passes its checks; cleared on dismiss, on each failure path, when the
	 * dialog has no data, or through setIsCalledPromotion.
	 */
	private volatile boolean isCalledPromotion; //프로모션 중복실행방지

	/**
	 * Holds showWebView retries that wait for the info response; onInitializedSession replaces it
	 * with a new list, dropping pending retries without calling their listeners.
	 */
	private volatile Queue<Runnable> queue;

	/**
	 * Maps a location to the web views fetched for its last successful show; close logging reads
	 * it back.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<JSONObject>> showUrlMap;
	/**
	 * Location of the latest successful show; getWebViewData searches only the list stored under
	 * this key.
	 */
	private int currentLocation;

	//위치정보
	public static int PROMOTION_BASE;
	/**
	 * These stay 0 until setLocation runs, so before that a show for location 0 goes through the
	 * MAIN skip-count check.
	 */
	public static int MAIN;
	public static int EVENT;
	public static int ETC;
	public static int PROMOTION_UPPER;

	@Override
	public void setLocation(int promotionBase, int promotionUpper) {
		// Derives three consecutive ids from the base, e.g. base 100 gives MAIN 100, EVENT 101,
		// ETC 102; PROMOTION_UPPER is stored as given and not read in this class.
		PROMOTION_BASE = promotionBase;
		MAIN = PROMOTION_BASE ;
		EVENT = PROMOTION_BASE + 1;
		ETC = PROMOTION_BASE + 2;
		PROMOTION_UPPER = promotionUpper;

	}

	@Override
	public void show(int location, UIView.UIViewListener listener) {

		// Builds a default configuration only if setViewConfiguration has not given one; passing
		// false marks this as a direct call, not a queued retry.
		if(configuration == null) {
			configuration = new PromotionViewConfiguration.Builder().build();
		}

		showWebView(location, configuration, listener, false);
	}

	public static void setViewConfiguration(PromotionViewConfiguration configuration) {
		// Stored on the shared instance for later shows; a null here is replaced by a default at
		// the next show.
		getInstance().configuration = configuration;
	}


	@Override
	public void close() {
		// Dismissing fires the dialog's dismiss listener, which clears isCalledPromotion and
		// restores the orientation.
		if (promotionDialog != null && promotionDialog.isShowing()) {
			promotionDialog.dismiss();
		}
	}

	@Override
	public void onCreatedSession() {
		// isNewVersion also stores the current version, so the log goes out once per change of the
		// stored version.
		if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
			String kitName = "Promotion_v2";
			String version = VERSION;
			String gameCode = ConfigurationImpl.getInstance().getGameCode();
			PromotionLog.sendNewVersion(kitName, version, gameCode);
		}
	}

	@Override
	public void onInitializedSession() {
		// Same reset as the constructor; it runs on each session initialization, so popup info is
		// fetched again afterwards.
		popupStatus = 0;
		isCalledPromotion = false;
		queue = new LinkedList<>();
		showUrlMap = new HashMap<>();
		currentLocation = 0;
	}

	@Override
	public void onSignedSession() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		// Adds one to the stored per-player count at each sign-in; MAIN shows stay skipped until
		// this count exceeds the server threshold.
		long skipCount = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
		skipCount = skipCount + 1;
		PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);
		requestPromotionViewInfoForLoadImage();
	}


    @Override
	public void onUpdatedSession(int errorCode) {
		// For error codes 3 and 4 the threshold comes from the session URL key "skipCount",
		// defaulting to 3 when it is empty, unparseable or negative.
		if(errorCode == 4 || errorCode == 3) {
			String skipCountString = SessionImpl.getInstance().getUrl("skipCount");
			int skipCount = 3;
			if(!TextUtils.isEmpty(skipCountString)) {
				try {
					skipCount = Integer.parseInt(skipCountString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (skipCount < 0) {
					skipCount = 3;
				}
			}

			Context context = ActivityManager.getInstance().getApplicationContext();
			long transactionSkipCount = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
			// Pushes the count past the threshold so the next MAIN show is not skipped: threshold
			// 3 and stored 1 gives 4; stored 5 gives 6.
			if(transactionSkipCount <= skipCount) {
				transactionSkipCount = skipCount + 1;
			} else {
				transactionSkipCount = transactionSkipCount + 1;
			}
			PromotionDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), transactionSkipCount);
		}

		// Every code except 2 restarts the info request; the request is skipped while one is in
		// flight.
		if(errorCode != 2) {
			requestPromotionViewInfoForLoadImage();
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		if (promotionDialog != null) {
			promotionDialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forwards the change only while the dialog is visible.
		if(promotionDialog != null && promotionDialog.isShowing()) {
			promotionDialog.onConfigurationChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 최신플러그인 확인<br>
	 * 저장된 버전과 다르면 현재 버전을 저장
	 * @param context 컨텍스트
	 * @return true : 최신플러그인 / false : 구버전플러그인
	 */
	boolean isNewVersion(Context context) {
		String version = PromotionDataManager.getVersion(context);
		String newVersion = VERSION;
		boolean isNew = false;
		if (!version.equals(newVersion)) {
			PromotionDataManager.setVersion(context, newVersion);
			isNew = true;
		}
		return isNew;
	}

	/**
	 * The holder class is initialized on the first getInstance call, and the JVM runs class
	 * initialization once, so one instance is ever built.
	 */
	private static class PromotionHolder {
		static final Promotion instance = new Promotion();
	}

	private Promotion() {
	    android.util.Log.i(TAG, "[Plug-in Version] Promotion : " + VERSION);
		popupStatus = 0;
		isCalledPromotion = false;
		queue = new LinkedList<>();
		showUrlMap = new HashMap<>();
		currentLocation = 0;
	}

	public static Promotion getInstance() {
		return PromotionHolder.instance;
	}


	/**
	 * Downloads to tempFile first and renames onto file, so a failed download never leaves a
	 * partial file under the final name. Any IOException returns false; the streams are closed
	 * on that path too.
	 */
	private boolean saveBitmapToFile(String filePath, File file, File tempFile) {
		boolean result = false;
		InputStream input = null;
		OutputStream output = null;

		try {
			URL url = new URL(filePath);
			input = url.openStream();
			output = new FileOutputStream(tempFile);
			// Copies in 2048-byte chunks and writes only the count read returns, which can be less
			// than the buffer.
			byte[] buf = new byte[2048];

			while (true) {
				int line = input.read(buf);
				if (line == -1) {
					break;
				}
				output.write(buf, 0, line);
			}

			// Closing before the rename flushes the temp file; the finally block closes both
			// again, which is harmless for these streams.
			input.close();
			output.close();

			if (null != tempFile && tempFile.canRead()) {
				boolean renameResult = tempFile.renameTo(file);
				if (renameResult) {
					tempFile.delete();
				}
			}
			result = true;
		} catch (IOException ioException) {
			result = false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
		}

		return result;
	}

	private boolean saveBitmapFromUrl(String filePath) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		boolean result = true;
		StringBuffer sb = new StringBuffer();
		sb.append("preLoading UiView imageUrl\n");
		sb.append(filePath + "\n");

		// The cache name is the last URL segment, so ".../img/banner.png" becomes "banner.png";
		// any query string stays in the name, and equal names from different paths share one file.
		String[] filePathArray = filePath.split("/");
		String fileName = filePathArray[filePathArray.length - 1];
		String tempFileName = fileName + "temp";

		File file = new File(context.getFilesDir(), fileName);
		File tempFile = new File(context.getFilesDir(), tempFileName);
		boolean saveFileResult = false;

		// An existing file counts as cached: nothing is downloaded and true is returned.
		if (null != file && file.exists()) {
			sb.append("preLoading UiView image is already cached\n");
			sb.append("preLoading UiView End");
			Log.v(TAG, sb.toString());
		} else {
			saveFileResult = saveBitmapToFile(filePath, file, tempFile);
			if (true == saveFileResult) {
				sb.append("preLoading webViewPopUp image cache completed\n");
				Log.v(TAG, sb.toString());
			} else {
				// Removes any file left under the final name after a failed download.
				if (null != file && file.exists()) {
					file.delete();
				}
				Log.v(TAG, sb.toString());
				result = false;
			}
		}

		// The result is false only when a download was tried and failed.
		if (true == saveFileResult) {
			result = true;
		}
		return result;
	}

	/**
	 * Downloads an HTML page, downloads each image it references, rewrites the image sources to
	 * local file URLs, and stores the page under its file name.
	 */
	private void getHTMLData(String filePath) {

		if (true == TextUtils.isEmpty(filePath)) {
			return;
		}

		final Context context = ActivityManager.getInstance().getApplicationContext();
		String[] webViewFileNameArray = filePath.split("/");
		final String webViewFileName = webViewFileNameArray[webViewFileNameArray.length -1];
		
		HttpAsyncTask task = new HttpAsyncTask(filePath, "GET");
		Map<String, String> params = new HashMap<>();
		task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, final String response) {
				// Moved to a worker because saveBitmapFromUrl does blocking network and file I/O
				// for each image.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (true == result.isSuccess()) {
							ArrayList<String> matcherResult = new ArrayList<String>();
							// The lookbehind matches the text after an exact `<img src="` up to
							// the next double quote; sources in single quotes or with other
							// spacing are not found.
							Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
							Matcher m = p.matcher(response);
							while (m.find()) {
								matcherResult.add(m.group());
							}
							String[] imageFileName = new String[matcherResult.size()];
							String[] splitRegexResult = response.split("(?<=<img src=\")[^\"]*");
							StringBuffer htmlStringBuffer = new StringBuffer();
							StringBuffer imageNameStringBuffer = new StringBuffer();

							boolean isSave = true;
							for (int i = 0; i < matcherResult.size(); i++) {
								boolean isSavedBitmap = false;
								String matcherResultElement = matcherResult.get(i);
								
								isSavedBitmap = saveBitmapFromUrl(matcherResultElement);
								
								// webviewFile download check  
								if(isSavedBitmap == false) {
									isSave = false;
									Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download FAIL.");
								} else {
									Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
								}
								
								String[] imageFileNameArray = matcherResultElement.split("/");
								imageFileName[i] = imageFileNameArray[imageFileNameArray.length-1];
							}

							for (int i = 0; i < splitRegexResult.length; i++) {
								htmlStringBuffer.append(splitRegexResult[i]);
								// Appends a local path after each piece that has a matching image,
								// so none is appended after the final piece.
								if ((i + 1) <= imageFileName.length) {
									htmlStringBuffer.append("file://" + context.getFilesDir() + "/");
									htmlStringBuffer.append(imageFileName[i]);
									imageNameStringBuffer.append(imageFileName[i] + "/");
								}
							}

							// webviewData Cache
							if(true == isSave) {
								Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");
								PromotionDataManager.insertHtmlToDB(context, webViewFileName, htmlStringBuffer.toString());
							}
						}
					}
				};

				// Uses a plain thread when the pool manager gives no pool.
				ThreadPoolExecutor m_threadPool = ThreadPoolManager.getInstance().getThreadPool();
				if (null == m_threadPool) {
					Thread thread = new Thread(runnable);
					thread.start();
				} else {
					m_threadPool.execute(runnable);
				}
			}
		});
	}

	/**
	 * Copies the array first; a JSON error stops the copy at the failing index and keeps the
	 * entries before it.
	 */
	private void preLoading(JSONArray webViews) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		ArrayList<JSONObject> fileUrls = new ArrayList<>();
		
		try {
			for (int i = 0; i < webViews.length(); i++) {
				JSONObject webViewJSONObject = webViews.getJSONObject(i);
				fileUrls.add(webViewJSONObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < fileUrls.size(); i++) {
			JSONObject jsonObject = fileUrls.get(i);

			String fileUrl = jsonObject.optString("fileUrl");
			// Entries whose stored transaction date equals today's yyyyMMdd string are skipped.
			String date = PromotionDataManager.loadTransactions(context, fileUrl);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date nows = new Date();
			String today = sdf.format(nows);

			if (!date.equals(today)) {
				JSONObject dataJsonObject = fileUrls.get(i);
				String fileType = dataJsonObject.optString("webViewTypeCd");

				StringBuffer sb = new StringBuffer();
				sb.append("preLoading UiView fileUrl\n");
				sb.append(fileUrl + "\n");
				// Only web-view type "0" is preloaded as HTML; other types are ignored here.
				if (true == fileType.equals("0")) {

					String[] fileUrlArray = fileUrl.split("/");
					String fileName = fileUrlArray[fileUrlArray.length - 1];
					
					String webviewFileData = PromotionDataManager.getFileData(context, fileName);

					// A null from getFileData means no page is cached under this name yet, so it
					// is downloaded.
					if (null == webviewFileData) {
						Log.v(TAG, sb.toString());
						getHTMLData(fileUrl);
					} else {
						sb.append("preLoading UiView fileUrl is already cached");
						Log.v(TAG, sb.toString());
					}
				}
			}
		}
	}

	/**
	 * The callback sets popupStatus before draining the queue, so each queued showWebView retry
	 * sees the final status and fails fast unless it is 2.
	 */
	private void requestPromotionViewInfoForLoadImage() {
		HttpAsyncTask.HttpAsyncTaskListener httpCallback = new HttpAsyncTask.HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String response) {

				if(true == result.isSuccess()) {
					try {
						JSONArray webViews = new JSONObject(response).getJSONObject("webView")
							.getJSONArray("webViews");
						preLoading(webViews);
						popupStatus = 2;
					} catch (JSONException e) {
						e.printStackTrace();
						popupStatus = 0;
					}

				} else {
					popupStatus = 0;
				}

				// Each retry runs on the callback's thread; a retry that proceeds sends its own
				// fresh info request.
				while(queue.peek() != null) {
					Log.d(TAG, "queue poll...");

					Runnable runnable = queue.poll();
					runnable.run();
				}
			}
		};

		// The callback still pending from the first request drains the queue, so a duplicate
		// request is not needed.
		if(popupStatus == 1) {
			Log.v(TAG, "popupStatus : " + String.valueOf(popupStatus));
		} else {
			SessionImpl session = SessionImpl.getInstance();
			Context context = ActivityManager.getInstance().getApplicationContext();
			String marblePopupURL = session.getUrl("marblePopUrl");
			String playerId = session.getPlayerID();
			PromotionNetwork.requestPromotionViewInfo(context, marblePopupURL, playerId, httpCallback);
			popupStatus = 1;
		}
	}

	/**
	 * Sends the same request as the preload but leaves popupStatus and the queue alone;
	 * showWebView uses it for fresh data.
	 */
	private void requestPromotionViewInfo(HttpAsyncTask.HttpAsyncTaskListener httpCallback) {
		SessionImpl session = SessionImpl.getInstance();
		Context context = ActivityManager.getInstance().getApplicationContext();
		String marblePopupURL = session.getUrl("marblePopUrl");
		String playerId = session.getPlayerID();
		PromotionNetwork.requestPromotionViewInfo(context, marblePopupURL, playerId, httpCallback);
	}

	/**
	 * Keeps web views whose stored date is not today; on a JSON error it returns whatever was
	 * collected, possibly nothing.
	 */
	private ArrayList<JSONObject> parseResponse(String response) {
		ArrayList<JSONObject> webViewArrayList = new ArrayList<JSONObject>();
		Context context = ActivityManager.getInstance().getApplicationContext();

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray webViews = jsonObject.getJSONObject("webView")
				.getJSONArray("webViews");
			
			for (int i = 0; i < webViews.length(); i++) {
				JSONObject webViewJSONObject = webViews.getJSONObject(i);
				String fileUrl = webViewJSONObject.optString("fileUrl");
				String date = PromotionDataManager.loadTransactions(context, fileUrl);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
				Date nows = new Date();
				String today = sdf.format(nows);
				if (!date.equals(today)) {
					webViewArrayList.add(webViewJSONObject);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return webViewArrayList;
	}
    
	/**
	 * isRequestAtQueue marks a queued retry: it fails at once if the session is still not
	 * initialized or the popup info is not loaded, instead of waiting again.
	 */
	public void showWebView(final int webViewLocation, final PromotionViewConfiguration configuration, final UIView.UIViewListener showViewListener, boolean isRequestAtQueue) {

		final SessionImpl session = SessionImpl.getInstance();
		SessionStatus status = session.getStatus();

		// A negative compare result means the status comes before INITIALIZED.
		if (true == isRequestAtQueue && status.compare(SessionStatus.INITIALIZED) < 0) {
			Log.e(TAG, "Fail to get zalvovanS constants");

			if(showViewListener != null) {
				showViewListener.onFailed();
			}

			isCalledPromotion = false;
		} else {
			if (true == isRequestAtQueue && 2 > popupStatus) {
				Log.e(TAG, "Fail to get popup Info");

				if(showViewListener != null) {
					showViewListener.onFailed();
				}

				isCalledPromotion = false;
			} else {
				// A second direct call while one is active fails its listener and leaves
				// isCalledPromotion set, so later direct calls stay rejected too.
				if(isRequestAtQueue == false && isCalledPromotion == true) {
					Log.e(TAG, "Already API called : showPromotionView");

					if(showViewListener != null) {
						showViewListener.onFailed();
					}
				} else {
					
					// Only MAIN is gated: with threshold 3, a stored count of 3 is skipped and 4
					// goes on.
					if(webViewLocation == MAIN) {
						String skipCountString = SessionImpl.getInstance().getUrl("skipCount");
						int skipCount = 3;

						if(!TextUtils.isEmpty(skipCountString)) {
							try {
								skipCount = Integer.parseInt(skipCountString);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (skipCount < 0) {
								skipCount = 3;
							}
						}

						Context context = ActivityManager.getInstance().getApplicationContext();
						long transactionSkipCount = PromotionDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
						
						if(transactionSkipCount <= skipCount) {
							Log.i(TAG, "skipped Promotion. (" + transactionSkipCount + ")");

							if(showViewListener != null) {
								showViewListener.onFailed();
							}

							isCalledPromotion = false;
							return;			
						}
					}

					// Set before any waiting, so a direct call made during the wait is rejected.
					isCalledPromotion = true;

					// With no session, the retry goes onto the session's queue and initialization
					// starts; while initializing it is only queued.
					if (SessionStatus.NONE == status) {
						Log.d(TAG, "session not initialized. waiting...");

						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								showWebView(webViewLocation, configuration, showViewListener, true);
							}
						};

						session.getQueue().add(runnable);
						session.initialize();

					} else if (SessionStatus.INITIALIZING == status) {
						Log.d(TAG, "session initialing.. waiting...");

						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								showWebView(webViewLocation, configuration, showViewListener, true);
							}
						};

						session.getQueue().add(runnable);
					} else {
						// With no popup info, the retry is queued here and the info request
						// starts; its callback drains this queue.
						if (popupStatus == 0) {
							Log.d(TAG, "popup not initialized. waiting...");

							Runnable runnable = new Runnable() {

								@Override
								public void run() {
									showWebView(webViewLocation, configuration, showViewListener, true);
								}
							};

							queue.add(runnable);
							requestPromotionViewInfoForLoadImage();
						} else if (popupStatus == 1) {
							Log.d(TAG, "popup initialing.. waiting...");

							Runnable runnable = new Runnable() {

								@Override
								public void run() {
									showWebView(webViewLocation, configuration, showViewListener, true);
								}
							};

							queue.add(runnable);
						} else {
							// With popup info loaded, the data is fetched again and the dialog is
							// built on the UI thread.
							HttpAsyncTask.HttpAsyncTaskListener httpCallback = new HttpAsyncTask.HttpAsyncTaskListener() {

								@Override
								public void onReceive(Result result, final String response) {
									Activity activity = ActivityManager.getInstance().getActivity();
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (true == result.isSuccess()) {
												Activity activity = ActivityManager.getInstance().getActivity();
												String playerId = session.getPlayerID();
												String gameInfoUrl = session.getUrl("gameInfoUrl");
												// The filtered list is kept under this location so
												// close logging can find an entry by seq.
												ArrayList<JSONObject> showUrls = parseResponse(response);
												showUrlMap.put(webViewLocation, showUrls);
												currentLocation = webViewLocation;
												int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
												// The orientation is saved so it can be restored on
												// dismiss or when there is nothing to show.
												final int requestedOrientation = activity.getRequestedOrientation();

												if(configuration.isUseRotation()) {
													activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
												}

												promotionDialog = new PromotionDialog(activity, webViewLocation, theme, showUrls, 
														gameInfoUrl, playerId, configuration, showViewListener);
												promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(DialogInterface dialog) {
														Log.v(TAG, "webViewDialog onDismiss");
														isCalledPromotion = false;
														
														if(configuration.isUseRotation()) {
															activity.setRequestedOrientation(requestedOrientation);
														}
													}
												});

												// Cookies are set before open so the dialog's pages
												// get them.
												Map<String, String> zalvovanCookies = session.getCookieForPromotionView();
												CookieHelper.setZalvovanCookies(activity, zalvovanCookies);
												
												Map<String, String> commonCookies = session.getCommonCookies();
												CookieHelper.setZalvovanCookies(activity, commonCookies);
												
												String openResult = promotionDialog.open();
												// On this exact message nothing was shown, so the
												// flag and the orientation are reset here directly.
												if(openResult.equals("There is no data to show WebView")) {
													isCalledPromotion = false;
													if(configuration.isUseRotation()) {
														activity.setRequestedOrientation(requestedOrientation);
													}										
												}
											} else {
												Log.e(TAG, "Fail to get promotion data");
												
												if(showViewListener != null) {
													showViewListener.onFailed();
												}

												isCalledPromotion = false;
											}
										}
									});

								}
							};

							requestPromotionViewInfo(httpCallback);
						}
					}
				}
			}
		}
	}

	/**
	 * Lets code outside this class reset the duplicate-call flag.
	 */
	public void setIsCalledPromotion(boolean isCalledPromotion) {
		this.isCalledPromotion = isCalledPromotion;
	}

	public String getActionScript(String url) {
		if(url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
			int subStart = url.indexOf("action=");
			if(subStart > -1) {
				String reloadUrl = url.substring(subStart + "action=".length());
				Log.v(TAG, "reload url : " + reloadUrl);
				return reloadUrl;
			}
		}
		return null;
	}

	public String getUserIDUrl(String url) {
		Log.i(TAG, "USERID WINDOW"); 
		if(url.contains("http://[userIdLink]")) {
			String userId = SessionImpl.getInstance().getPlayerID();
			String afterUrl = url.substring("http://[userIdLink]".length());

			if(afterUrl.contains("?")) {
				afterUrl = afterUrl + "&userId=" + userId;
			} else {
				afterUrl = afterUrl + "?userId=" + userId;
			}

			return afterUrl;
		}
		return null;
	}

	public String getCurrentWindowUrl(String url) {
		// Strips the prefix length from the front and returns the rest; null if the marker is
		// absent.
		if(url.contains("http://[selfLink]")) {
			String afterUrl = url.substring("http://[selfLink]".length());
			return afterUrl;
		}
		return null;
	}
	
	public void sendClosePromotionViewLog(int location) {
		// The location argument is passed on as a seq and matched within currentLocation's list;
		// the log also reports currentLocation.
		JSONObject webView = getWebViewData(location);

		if (null != webView) {
			int seq = webView.optInt("seq", 0);

			int csId = -1;
			long hId = -1;
			long sId = -1;

			JSONObject segmentInfo = webView.optJSONObject("segmentInfo");
			if (segmentInfo != null) {
				// Segment ids default to -1 when segmentInfo or a key is missing.
				csId = segmentInfo.optInt("csId", -1);
				hId = segmentInfo.optLong("hId", -1);
				sId = segmentInfo.optLong("sId", -1);
			}

			ZalvovanLog.closePopupView(currentLocation, seq, csId, hId, sId);
		}
	}
	
	/**
	 * Returns the first entry whose "seq" equals the argument; an entry without "seq" throws
	 * inside getInt, ending the search with null.
	 */
	private JSONObject getWebViewData(int seq) {
		JSONObject webView = null;

		if (!showUrlMap.containsKey(currentLocation)) {
			return webView;
		} else {
			try {
				List<JSONObject> urlList = showUrlMap.get(currentLocation);

				for (JSONObject obj : urlList) {
					int id = obj.getInt("seq");
					if (seq == id) {
						webView = obj;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return webView;
	}
}
