/*
 * Runs a rate-the-game flow as a singleton plug-in view. show() takes the current activity and
 * checks the internet permission, the stored per-player review status, the session's review URLs
 * and game token, then asks the review-info endpoint whether to prompt. The response, together
 * with a per-device counter, decides whether the ask dialog appears, and that dialog's dismiss
 * listener reports closing to the UI listener. When an activity result with
 * GAME_REVIEW_REQUEST_CODE arrives, onActivityResult requests the reward and shows either the
 * reward dialog or the error dialog. The activity, listener, pinId, URLs, dialogs and reviewInfo
 * are instance fields shared by these asynchronous callbacks, so the reward path relies on values
 * that the last show() set.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.gamereview.GameReviewLog;
import com.zalvovan.uiview.gamereview.GameReviewNetwork;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReview implements IUIView {
    private static final String TAG = GameReview.class.getName();
    /**
     * Logged at construction and compared by isNewVersion with the stored value, so the
     * new-version log goes out once each time this string changes.
     */
    private static final String VERSION = "1.0.1.4000";
    /**
     * Static and mutable; setLocation writes the location it receives here.
     */
    public static int GAME_REVIEW;

    private Activity activity;
    private UIView.UIViewListener uiViewListener;
    /**
     * Player id taken by initializeRewardReview on each show; it keys the stored review count and
     * status and is handed to the ask dialog.
     */
    private String pinId;

    /**
     * Both URLs are refreshed from the session in showReview; the reward request in
     * onActivityResult reuses reviewInfoUrl, so it holds the value from the last show.
     */
    private String reviewInfoUrl;
    private String reviewUrl;

    /**
     * The most recent dialog of each kind, kept so that close, onDestroy, onResume and
     * onConfigurationChanged can reach it; each stays null until its show method first runs.
     */
    private AskReviewDialog askReviewDialog;
    private RewardReviewDialog rewardReviewDialog;
    private ErrorReviewDialog errorDialog;

    /**
     * Parsed from the latest review-info response with errorCode 0; the ask and reward dialogs
     * take their texts from it.
     */
    private ReviewInformation reviewInfo;

    public final static int GAME_REVIEW_REQUEST_CODE = 40407;

    /**
     * Initialization-on-demand holder: the JVM loads this class, and so builds the instance, on
     * the first getInstance call, and class loading makes that creation happen once.
     */
    private static class GameReviewHolder {
        static final GameReview instance = new GameReview();
    }

    private GameReview() {
        android.util.Log.i(TAG, "[Plug-in Version] GameReview : " + VERSION);
    }

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    /**
     * The game review's view settings (the Unity bridge sets them from its JSON): logged only, as
     * the review's dialogs read no view settings.
     */
    public static void setViewConfiguration(GameReviewViewConfiguration configuration) {
        Log.APICalled("void GameReview.setViewConfiguration(GameReviewViewConfiguration configuration)", String.valueOf(configuration == null ? null : configuration.toJSONObject()));
    }

    /**
     * Only location is stored; menuLocation is not used.
     */
    @Override
    public void setLocation(int location, int menuLocation) {
        GAME_REVIEW = location;
    }

    /**
     * The location argument is not used and the activity comes from ActivityManager rather than
     * the caller; showReview reports onFailed when that activity is null.
     */
    @Override
    public void show(int location, UIView.UIViewListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        showReview(activity, listener);
    }

    /**
     * Dismisses whichever dialogs exist but keeps the activity, listener and dialog fields set.
     */
    @Override
    public void close() {
        if (askReviewDialog != null) askReviewDialog.dismiss();
        if (rewardReviewDialog != null) rewardReviewDialog.dismiss();
        if (errorDialog != null) errorDialog.dismiss();
    }

    @Override
    public void onPause() {
    }

    /**
     * Forwards the resume only to dialogs currently showing, so dismissed ones are left alone.
     */
    @Override
    public void onResume() {
        if (askReviewDialog != null && askReviewDialog.isShowing()) askReviewDialog.onResume();
        if (rewardReviewDialog != null && rewardReviewDialog.isShowing()) rewardReviewDialog.onResume();
        if (errorDialog != null && errorDialog.isShowing()) errorDialog.onResume();
    }

    @Override
    public void onStop() {
    }

    /**
     * Besides dismissing, it drops the activity and listener; later callbacks then return early in
     * the show*Dialog methods or skip the listener calls.
     */
    @Override
    public void onDestroy() {
        if (askReviewDialog != null) askReviewDialog.dismiss();
        if (rewardReviewDialog != null) rewardReviewDialog.dismiss();
        if (errorDialog != null) errorDialog.dismiss();
        activity = null;
        uiViewListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (askReviewDialog != null && askReviewDialog.isShowing()) askReviewDialog.onConfigurationChanged();
        if (rewardReviewDialog != null && rewardReviewDialog.isShowing()) rewardReviewDialog.onConfigurationChanged();
        if (errorDialog != null && errorDialog.isShowing()) errorDialog.onConfigurationChanged();
    }

    /**
     * The reward path: any other request code, or a result code other than 0, ends here with no
     * listener callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GAME_REVIEW_REQUEST_CODE) {
            // Market comeback click
            if (resultCode == 0) {

                Log.i(TAG, "Comeback : review popup");

                // Closes the ask dialog before the reward request so the reward or error dialog
                // does not appear over it.
                if (askReviewDialog.isShowing()) askReviewDialog.dismiss();

                //request reward, then show reward review dialog
                HttpAsyncTask.HttpAsyncTaskListener rewardGoodReviewListener = new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String responseData) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject json = new JSONObject(responseData);
                                // A body without errorCode gets -1 and is handled as a server
                                // error, which shows the error dialog.
                                int errorCode = json.optInt("errorCode", -1);
                                String errorMessage = json.optString("errorMessage", "");
                                String reward_code = json.optString("rewardCode", "");

                                // The reward dialog is posted to the UI thread, so the server log
                                // and onRewarded run before it appears.
                                if (errorCode == 0) {
                                    //1. Show reward dialog
                                    showRewardReviewDialog();

                                    //2. Server log
                                    GameReviewLog.rewardSuccess(reward_code);

                                    //3. Call uiview listener
                                    if (uiViewListener != null) uiViewListener.onRewarded();
                                } else {
                                    Log.e(TAG, "CustomerSupport error code : " + errorCode + ", error message : " + errorMessage);
                                    showErrorDialog();
                                }

                            } catch (JSONException e) {
                                // A body that cannot be parsed ends the flow with onClosed and
                                // shows no dialog.
                                e.printStackTrace();
                                if (uiViewListener != null) uiViewListener.onClosed();
                            }
                        } else {
                            // A failed request shows the error dialog, which reports onClosed when
                            // it is dismissed.
                            showErrorDialog();
                        }
                    }
                };

                // Player id and token are read fresh from the session here, not taken from the
                // pinId field.
                SessionImpl session = SessionImpl.getInstance();
                String pinId = session.getPlayerID();
                String gameAccessToken = session.getGameToken();
                // With no token the reward is never requested and the listener gets onFailed.
                if (gameAccessToken == null) {
                    Log.e(TAG, "gameToken is null");
                    if (uiViewListener != null) uiViewListener.onFailed();
                    return;
                }

                // Uses reviewInfoUrl as set by the last showReview; the listener above receives
                // the result.
                GameReviewNetwork.requestRewardGoodReview(reviewInfoUrl, pinId, gameAccessToken, rewardGoodReviewListener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onInitializedSession() {
    }

    /**
     * Sends the plug-in version to the server log when this session start is the first one since
     * the stored version changed.
     */
    @Override
    public void onCreatedSession() {
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            GameReviewLog.sendNewVersion("GameReview", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int state) {
    }

    /**
     * On a mismatch it stores VERSION before returning true, so only the first call after a change
     * reports it. For example, with a stored "1.0.1.3000" the first call saves VERSION and returns
     * true, and the next call returns false.
     */
    boolean isNewVersion(Context context) {
        String version = GameReviewDataManager.getVersion(context);
        if (!version.equals(VERSION)) {
            GameReviewDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    /**
     * Each early exit calls onFailed once, and so does each rejected server response in the
     * listener below. Only a response that passes every check reaches showReviewDialog.
     */
    private void showReview(final Activity activity, final UIView.UIViewListener uiViewListener) {
        if (activity == null) {
            Log.e(TAG, "Show review failed - Activity is null");
            if (uiViewListener != null) uiViewListener.onFailed();
            return;
        }

        // Stored before the request so the asynchronous callbacks and the later dialogs can use
        // them.
        this.activity = activity;
        this.uiViewListener = uiViewListener;

        //1. Show review dialog
        HttpAsyncTask.HttpAsyncTaskListener reviewGoodReviewListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String responseData) {
                // Taken from the captured parameter, not from the field that onDestroy may clear.
                Context context = activity.getApplicationContext();

                if (result.isSuccess()) {
                    JSONObject json;
                    try {
                        json = new JSONObject(responseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (uiViewListener != null) uiViewListener.onFailed();
                        return;
                    }

                    int errorCode = json.optInt("errorCode", -1);
                    String errorMessage = json.optString("errorMessage", "");

                    if (errorCode == 0) {
                        // Assigned before the checks below, so a response that is then rejected
                        // still replaces the previous reviewInfo.
                        reviewInfo = new ReviewInformation(json);

                        //check available check
                        String market = com.zalvovan.Configuration.getMarket();
                        if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {
                            String marketUrl = reviewInfo.marketUrl.replace("market://details?id=", "");
                            if (TextUtils.isEmpty(marketUrl)) {
                                Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
                                if (uiViewListener != null) uiViewListener.onFailed();
                                return;
                            }
                        }

                        // Applies to every market; for a market getMarketUrl does not handle,
                        // marketUrl is "" and this check alone decides.
                        if (!Utils.isAvailableIntent(context, GameReview.this.reviewInfo.marketUrl)) {
                            Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
                            if (uiViewListener != null) uiViewListener.onFailed();
                            return;
                        }

                        // Defaults to 0, which allows only the first showing (see the gating test
                        // below).
                        int serverAccessCount = json.optInt("accessCount", 0);

                        /*
                        open
                        false	미개시
                        true	개시
                        */
                        boolean open = json.optBoolean("open", false);
                        // A missing "open" counts as closed and fails the show.
                        if (open != true) {
                            Log.w(TAG, "Not Opend : Please check your game config");
                            if (uiViewListener != null) uiViewListener.onFailed();
                            return;
                        }

                        /*
                        rewarded
                        false   미보상
                        true   보상
                        */
                        boolean rewarded = json.optBoolean("rewarded", false);

                        // Saving status 3 makes the next show stop at the local status check,
                        // before any network request.
                        if (true == rewarded) {
                            GameReviewDataManager.saveReviewStatus(context, pinId, 3);
                            Log.d(TAG, "User already rewarded");
                            if (uiViewListener != null) uiViewListener.onFailed();
                            return;
                        }

                        // The count is stored per player, so each player on the device has a
                        // separate counter.
                        int reviewCountForDevice = GameReviewDataManager.loadReviewCount(context, pinId);

                        // 1. the first time
                        // 2. Mod the device count and server's access count
                        if (reviewCountForDevice == 0
                                || (serverAccessCount > 0 && (reviewCountForDevice % serverAccessCount) == 0)) {
                            // show review dialog
                        } else {
                            // Not show review dialog
                            GameReviewDataManager.saveReviewCount(context, pinId, reviewCountForDevice + 1);
                            Log.d(TAG, "Server Access Count : " + serverAccessCount + " review open Count : " + reviewCountForDevice);
                            if (uiViewListener != null) uiViewListener.onFailed();
                            return;
                        }
                        // showReviewDialog saves count + 1 once the dialog is shown, so the skip
                        // branch and the show branch both advance the counter.
                        showReviewDialog(reviewCountForDevice);

                    } else {
                        Log.e(TAG, "CustomerSupport error code : " + errorCode + ", server error message : " + errorMessage);
                        if (uiViewListener != null) uiViewListener.onFailed();
                    }
                } else {
                    if (uiViewListener != null) uiViewListener.onFailed();
                }
            }
        };

        // Besides the permission check, this sets the pinId field that the status lookup on the
        // next line uses.
        if (!initializeRewardReview(activity.getApplicationContext())) {
            if (uiViewListener != null) uiViewListener.onFailed();
            return;
        }

        //2. Check review status
        int reviewStatusForDevice = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);
        // Status 2 ("Do not show") and status 3 (already rewarded) both stop the flow before any
        // network request; the reward dialog and the rewarded response are the places here that
        // save 3.
        if (reviewStatusForDevice == 2) {
            Log.d(TAG, "User clicked \"Do not show review\"");
            if (uiViewListener != null) uiViewListener.onFailed();
            return;
        } else if (reviewStatusForDevice == 3) {
            Log.d(TAG, "User already rewarded");
            if (uiViewListener != null) uiViewListener.onFailed();
            return;
        }

        //review urls come from the session
        SessionImpl session = SessionImpl.getInstance();
        reviewInfoUrl = session.getUrl("reviewInfoUrl");
        reviewUrl = session.getUrl("reviewUrl");
        // Both URLs are needed: reviewInfoUrl for the requests and reviewUrl for the ask dialog's
        // reply address.
        if (reviewInfoUrl == null || reviewUrl == null) {
            Log.e(TAG, "GMC2 not contains review_info_url or review_url");
            if (uiViewListener != null) uiViewListener.onFailed();
            return;
        }
        // This local pinId, which shadows the field, is the one sent with the request.
        String pinId = session.getPlayerID();
        String gameAccessToken = session.getGameToken();
        if (gameAccessToken == null) {
            Log.e(TAG, "gameToken is null");
            if (uiViewListener != null) uiViewListener.onFailed();
            return;
        }

        // Asynchronous; the listener built above handles the result.
        GameReviewNetwork.requestGoodReview(reviewInfoUrl, pinId, gameAccessToken, reviewGoodReviewListener);
    }

    //Internet permission check and player id setup
    private boolean initializeRewardReview(Context context) {
        //1. Internet Required
        if (!Utils.checkPermission(context, "android.permission.INTERNET")) {
            StringBuffer sb = new StringBuffer();
            sb.append("Permission Denied\n")
                    .append("Please Check AndroidManifest\n")
                    .append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
            Log.e(TAG, sb.toString());
            return false;
        }

        //2. player id
        pinId = SessionImpl.getInstance().getPlayerID();

        return true;
    }

    /**
     * Reached from the network callback, so the dialog is built inside runOnUiThread whichever
     * thread calls it.
     */
    private void showReviewDialog(final int reviewCountForDevice) {
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //ask review popup receive & send feedback
                askReviewDialog = new AskReviewDialog(activity);
                askReviewDialog.setReviewInformation(reviewInfo);
                askReviewDialog.setPinId(pinId);

                String gameCode = com.zalvovan.Configuration.getGameCode();
                StringBuffer sb = new StringBuffer();
                // A reviewUrl R and game code G give the address R + "/reply/" + G + "/99".
                sb.append(reviewUrl).append("/reply/").append(gameCode).append("/99");
                askReviewDialog.setReviewUrl(sb.toString());

                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Later, close and back press end the flow with onClosed. The market
                        // choice sends nothing because the flow continues in onActivityResult. If
                        // a review was sent, no branch matches and the listener hears nothing
                        // here.
                        if (askReviewDialog.getIsUserClickLater()) {
                            Log.i(TAG, "User clicked later button");
                            if (uiViewListener != null) uiViewListener.onClosed();
                            return;
                        } else if (askReviewDialog.getIsUserClickClose()) {
                            Log.i(TAG, "User clicked close button");
                            if (uiViewListener != null) uiViewListener.onClosed();
                            return;
                        } else if (true == askReviewDialog.getIsUserClickMarket()) {
                            Log.i(TAG, "User clicked market button");
                            return;
                        } else if (false == askReviewDialog.getIsSendReview()) {
                            Log.i(TAG, "User clicked backpressed button");
                            if (uiViewListener != null) uiViewListener.onClosed();
                            return;
                        }
                    }
                };
                askReviewDialog.setOnDismissListener(dismissListener);

                // After the dialog is shown, the view is logged, the count is saved as count + 1
                // and onOpened is reported.
                askReviewDialog.show();

                //Server log
                GameReviewLog.showReviewView();

                //Save review count device
                GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pinId, (reviewCountForDevice + 1));

                //opened callback
                if (uiViewListener != null)
                    uiViewListener.onOpened();
            }
        });
    }

    /**
     * Not cancelable, so back press does not dismiss it. Its dismissal saves status 3, reports
     * onClosed and then clears the activity and listener, which makes later dialog requests return
     * early.
     */
    private void showRewardReviewDialog() {
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // onDestroy may already have cleared the activity; then nothing is saved
                        // and the listener is not called.
                        if (activity == null)
                            return;

                        Log.i(TAG, "User clicked : rewardReView Button");

                        //Save review status
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, 3);

                        if (uiViewListener != null) uiViewListener.onClosed();

                        // clear data
                        activity = null;
                        uiViewListener = null;
                    }
                };

                rewardReviewDialog = new RewardReviewDialog(activity);
                rewardReviewDialog.setRewardTitle(reviewInfo.rewardTitle);
                rewardReviewDialog.setRewardDesc(reviewInfo.rewardDesc);
                rewardReviewDialog.setButtonClose(reviewInfo.buttonClose);
                rewardReviewDialog.setCancelable(false);
                rewardReviewDialog.setOnDismissListener(dismissListener);
                rewardReviewDialog.show();
            }
        });
    }

    /**
     * Unlike the reward dialog, its dismissal saves no status, so a later show can prompt again.
     * rewardFail is logged each time the dialog is shown.
     */
    private void showErrorDialog() {
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "User clicked : error reward confirm Button");

                        if (uiViewListener != null) uiViewListener.onClosed();

                        // clear data
                        activity = null;
                        uiViewListener = null;
                    }
                };

                errorDialog = new ErrorReviewDialog(activity);
                errorDialog.setCancelable(false);
                errorDialog.setOnDismissListener(dismissListener);
                errorDialog.show();
                GameReviewLog.rewardFail();
            }
        });
    }

    /**
     * Inner class built from the review-info response; each text defaults to "" when its key is
     * missing.
     */
    public class ReviewInformation {
        public String title;
        public String description;
        public String buttonMarket;
        public String buttonOpinion;
        public String buttonLater1;
        public String buttonLater2;
        public String rewardTitle;
        public String rewardDesc;
        public String buttonClose;
        public String marketUrl;

        public ReviewInformation(JSONObject json) {
            title = json.optString("title", "");
            description = json.optString("description", "");
            buttonMarket = json.optString("buttonMarket", "");
            buttonOpinion = json.optString("buttonOpinion", "");
            buttonLater1 = json.optString("buttonLater1", "");
            buttonLater2 = json.optString("buttonLater2", "");
            rewardTitle = json.optString("rewardTitle", "");
            rewardDesc = json.optString("rewardDesc", "");
            buttonClose = json.optString("buttonClose", "");

            // "marketUrl" holds an object of per-market package names; when it is absent or not an
            // object, an empty one is used and the URL resolves from no package.
            JSONObject marketPackage = json.optJSONObject("marketUrl");
            if (marketPackage == null) marketPackage = new JSONObject();
            marketUrl = getMarketUrl(marketPackage);
        }

        private String getMarketUrl(JSONObject marketPackage) {
            String market = com.zalvovan.Configuration.getMarket();
            String packageName = "";
            if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {  //google market
                // When the response carried no "marketUrl" object, the constructor passes an
                // empty one, so the package name here is empty.
                packageName = marketPackage.optString("googlePackage");
                // The contains check avoids adding the prefix a second time when the server
                // already sent a full market URL.
                if (!packageName.contains("market://details?id="))
                    packageName = "market://details?id=" + packageName;
            } else if (market.equalsIgnoreCase("onestore") || market.equalsIgnoreCase("tStore")) {   //onestore tStore market
                packageName = marketPackage.optString("tStorePackage");
            } else {
                Log.i(TAG, "Market not supported : " + market);
            }

            return packageName;
        }
    }
}
