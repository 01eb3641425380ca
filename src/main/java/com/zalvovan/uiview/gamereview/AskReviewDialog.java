/*
 * Shows the ask-for-review prompt with three buttons, fills its texts from a
 * GameReview.ReviewInformation, and records the user's choice in flags that the owner reads after
 * the dialog closes. The caller must set the review info, pin id and review URL before show(),
 * because onCreate builds the layout from them at once. The market button opens the store link for
 * a result. The opinion button sets web cookies and opens a ReviewDialog, and how that dialog
 * closes decides this dialog's outcome. The later button raises a per-pin status kept by
 * GameReviewDataManager, and each accepted tap sends a GameReviewLog click event.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.util.Locale;

public class AskReviewDialog extends ZalvovanDialog {

    private final static String TAG = AskReviewDialog.class.getName();
    private String pinId;
    private String reviewUrl;
    private GameReview.ReviewInformation reviewInfo;
    private Activity activity;
    /**
     * Choice flags the owner reads once the dialog closes; isUserClickMarket and isUserSendReview
     * also block repeat taps while their action runs.
     */
    private boolean isUserClickMarket = false;
    private boolean isUserSendReview = false;
    private boolean isUserClickLater = false;
    private boolean isUserClickClose = false;
    /**
     * Set only when the nested ReviewDialog reports that a review was sent.
     */
    private boolean isSendReview = false;

    /**
     * Theme 0 passes no explicit theme id to ZalvovanDialog.
     */
    public AskReviewDialog(Activity activity) {
        super(activity, 0);
        // Used for inflating layouts, starting activities and reaching preferences; dismiss()
        // clears it.
        this.activity = activity;
    }

    public boolean getIsSendReview() {
        return isSendReview;
    }

    public boolean getIsUserClickMarket() {
        return isUserClickMarket;
    }

    public void setIsUserClickLater(boolean isUserClickLater) {
        this.isUserClickLater = isUserClickLater;
    }

    public boolean getIsUserClickLater() {
        return isUserClickLater;
    }

    public boolean getIsUserClickClose() {
        return isUserClickClose;
    }

    public void setReviewUrl(String url) {
        this.reviewUrl = url;
    }

    public void setReviewInformation(GameReview.ReviewInformation reviewInfo) {
        this.reviewInfo = reviewInfo;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout reads reviewInfo and pinId right away, so their setters must run before the
        // first show().
        adjustLayout();
    }

    private void adjustLayout() {
        final Context context = activity.getApplicationContext();
        int screenMode = context.getResources().getConfiguration().orientation;
        // Picks the portrait or landscape layout from the current orientation;
        // onConfigurationChanged calls this again to install the matching layout and fresh
        // listeners.
        if(screenMode == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout",
                    "nm_customersupport_ask_review_portrait"));
        } else {
            setContentView(Utils.getResourceId(context, "layout",
                    "nm_customersupport_ask_review_landscape"));
        }

        // Must follow setContentView, since it looks up views in the layout that was just
        // inflated.
        adjustImageViewHeight(context);

        TextView title = (TextView) findViewById(Utils.getResourceId(context, "id",
                "dialog_title"));
        title.setText(reviewInfo.title);

        TextView description = (TextView) findViewById(Utils.getResourceId(context, "id",
                "dialog_description"));
        description.setText(reviewInfo.description);

        Button btMarket = (Button) findViewById(Utils.getResourceId(context, "id",
                "dialog_market"));
        btMarket.setText(reviewInfo.buttonMarket);
        btMarket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "User Clicked : market Button");
                // Ignores taps once the store has been opened; the flag is set only when some
                // activity can handle the link, so with an unsupported link the user may tap
                // again.
                if(true == isUserClickMarket) {
                    Log.i(TAG, "Processing now... You already touch the going to market button.");
                    return;
                }

                if(Utils.isAvailableIntent(context, reviewInfo.marketUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInfo.marketUrl));
                    // Started for a result with GameReview's request code, so the activity's
                    // result callback can tell this request apart from others.
                    activity.startActivityForResult(intent, GameReview.GAME_REVIEW_REQUEST_CODE);
                    isUserClickMarket = true;
                } else {
                    Log.i(TAG, "Market url not supported : " + reviewInfo.marketUrl);
                }

                // Logged on every tap that gets past the guard, even when no app could open the
                // link; index 1 marks the market button.
                GameReviewLog.clickReviewButton(1);
            }
        });

        Button btOpinion = (Button) findViewById(Utils.getResourceId(context, "id",
                "dialog_opinion"));
        btOpinion.setText(reviewInfo.buttonOpinion);
        btOpinion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "User clicked : opinion Button");
                // The flag is set below before the review page opens and is never cleared here, so
                // the opinion button acts once per dialog instance.
                if(true == isUserSendReview) {
                    Log.i(TAG, "Processing now... You already touch the sending review button.");
                    return;
                }
                // Cookies are written before the ReviewDialog loads reviewUrl, so the page gets
                // the pin id, device and game data on its first request.
                setCookie(activity, reviewUrl);

                final ReviewDialog reviewDialog = new ReviewDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, reviewUrl);
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i(TAG, "User sent review : " + reviewDialog.getIsSendReview());
                        // A sent review leaves this dialog open and reports to GameReview with
                        // RESULT_CANCELED, no data and the market request code; a page closed
                        // without sending sets the close flag and dismisses this dialog as well.
                        if(reviewDialog.getIsSendReview()) {
                            isSendReview = true;
                            GameReviewLog.showGoodReviewViewSuccess();
                            GameReview.getInstance().onActivityResult(GameReview.GAME_REVIEW_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                        } else {
                            isUserClickClose = true;
                            dismiss();
                        }
                    }
                };

                // Set before show(), so a second tap while the page is still opening is ignored.
                isUserSendReview = true;
                reviewDialog.setOnDismissListener(dismissListener);
                reviewDialog.show();

                GameReviewLog.clickReviewButton(2);
            }
        });

        Button btLater = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id",
                "dialog_later"));

        // Status 0 means later was never pressed for this pin, so the first text shows; a stored 1
        // or 2 shows the second text.
        int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);
        if(status == 0) {
            btLater.setText(reviewInfo.buttonLater1);
        } else {
            btLater.setText(reviewInfo.buttonLater2);
        }

        btLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "User Clicked : later Button");
                // activity becomes null after dismiss(), so a tap that arrives after the dialog
                // closed skips the save.
                if(null == activity) {
                    Log.e(TAG, "activity is null");
                } else {
                    int status = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);
                    // Caps the status at 2: presses move it from 0 to 1 to 2, and further presses
                    // leave it at 2.
                    if(status < 2) {
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, ++status);
                    }
                }
                isUserClickLater = true;
                GameReviewLog.clickReviewButton(3);
                // dismiss() comes after the save because it nulls activity.
                dismiss();
            }
        });
    }

    /**
     * Gives the image the height that keeps its aspect ratio at the width its layout weight earns.
     * That width is the display width times base over the sum of the three weights. Example:
     * display 1080 px, blank weights 1 and 1, layout weight 8 give 1080*8/10 = 864; a 432 by 200
     * background then gives a ratio of 2 and a height of 400.
     */
    private void adjustImageViewHeight(final Context context) {
        View viewleft = findViewById(Utils.getResourceId(context, "id", "customersupport_ask_review_left_blank"));
        View viewRight = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_right_blank"));
        // The casts require these views to sit in a LinearLayout and the image in a
        // RelativeLayout; any other parent type throws ClassCastException.
        float leftWeight = ((LinearLayout.LayoutParams)viewleft.getLayoutParams()).weight;
        float rightWeight = ((LinearLayout.LayoutParams)viewRight.getLayoutParams()).weight;

        LinearLayout layout = (LinearLayout)findViewById(Utils.getResourceId(context, "id", "askreview_layout"));
        float base = ((LinearLayout.LayoutParams)layout.getLayoutParams()).weight;

        final ImageView imageview = (ImageView)findViewById(Utils.getResourceId(context, "id", "customersupport_ask_review_ImageView"));
        // The aspect ratio comes from the background drawable's intrinsic size, not from the image
        // source.
        float imageWidth  = imageview.getBackground().getIntrinsicWidth();
        float imageHeight = imageview .getBackground().getIntrinsicHeight();

        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int dialogWidth = display.getWidth();
        float width = dialogWidth * base / (leftWeight + rightWeight + base);
        float ratio = width / imageWidth;
        float height = imageHeight * ratio;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageview.getLayoutParams();
        // Truncated to whole pixels; only the height changes, and the width stays as the layout
        // gives it.
        params.height = (int)height;
        imageview.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        // Re-inflates the layout and rebinds every listener; the choice flags are fields and
        // survive the change, while the later-button text is read from storage again.
        adjustLayout();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Clears the activity reference before closing; the later-button handler checks for this
        // null.
        activity = null;
        super.dismiss();
    }

    /**
     * Writes the review page's cookies for url: it first expires an existing cookie for that url,
     * then sets each name=value pair built here, then syncs.
     */
    private void setCookie(Context context, String url) {
        String model = Build.MODEL;
        String verstionName = Utils.getAppVersion(context);
        String gameCode = Configuration.getGameCode();
        StringBuffer cookieBuffer = new StringBuffer();

        // Pairs are joined with ';' and split back further down, so no value may contain ';';
        // pinId fills pinId, nickName and userId alike.
        cookieBuffer.append("pinId").append("=").append(pinId);
        cookieBuffer.append(";");
        cookieBuffer.append("device").append("=").append(model);
        cookieBuffer.append(";");
        cookieBuffer.append("osType").append("=").append("ANDROID");
        cookieBuffer.append(";");
        cookieBuffer.append("gameVersion").append("=").append(verstionName);
        cookieBuffer.append(";");
        cookieBuffer.append("nickName").append("=").append(pinId);
        cookieBuffer.append(";");
        cookieBuffer.append("nickNameOpenFlag").append("=").append("1");
        cookieBuffer.append(";");
        cookieBuffer.append("gameCode").append("=").append(gameCode);
        cookieBuffer.append(";");
        cookieBuffer.append("userId").append("=").append(pinId);
        cookieBuffer.append(";");
        // Locale.toString gives forms such as en_US.
        cookieBuffer.append("NS_Lang").append("=").append(Locale.getDefault().toString());

        String cookie = cookieBuffer.toString();
        String[] cookies = cookie.split(";");

        //Remove Cookies
        {
            // createInstance must run before the CookieSyncManager.getInstance() call at the end,
            // which throws otherwise.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String oldCookies = cookieManager.getCookie(url);
            if(null != oldCookies) {
                String[] oldSplitCookie = oldCookies.split(";");

                for (String s : oldSplitCookie) {
                    String[] cookieParts = s.split("=");
                    if (cookieParts.length > 0) {
                        // Expires a cookie by setting its name to an empty value with an expiry in
                        // the past, which removeExpiredCookie then drops.
                        String newValue = cookieParts[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                        cookieManager.setCookie(url, newValue);
                        cookieManager.removeExpiredCookie();
                        break;
                    }
                }
            }
        }

        //Put cookie
        for (String pair : cookies) {
            CookieManager cookieManager = CookieManager.getInstance();
            // CookieManager.setCookie takes one cookie per call, hence one call for each pair.
            cookieManager.setCookie(url, pair);
        }

        //Sync
        CookieSyncManager.getInstance().sync();
    }
}
