package com.zalvovan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialogs shared by the kits.
 */
public class DialogUtility {
    private static final String TAG = DialogUtility.class.getSimpleName();

    /**
     * Asks the game-info server about another game, then offers to start it when it is installed
     * or to open its store page when not. onConfirmed runs after the player accepts; adKey, when
     * not 0, goes with the store page as the install's referrer.
     */
    public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, String gameCode, final int adKey, final Runnable onConfirmed) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("market", Configuration.getMarket());
        new HttpAsyncTask(gameInfoUrl, "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                JSONObject game;
                try {
                    game = new JSONObject(data);
                } catch (Exception e) {
                    game = null;
                }
                if (!result.isSuccess() || game == null || activity.isFinishing()) {
                    Log.w(TAG, "showRunorInstallGame : " + result + ", " + data);
                    return;
                }
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(game.optString("packageName"));
                String marketUrl = game.optString("marketUrl");
                if (launch == null && adKey != 0)
                    marketUrl = Uri.parse(marketUrl).buildUpon().appendQueryParameter("referrer", "adKey=" + adKey).toString();
                Intent intent = launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                String prefix = launch != null ? "nm_uiview_start_game_" : "nm_uiview_download_game_";
                showConfirm(activity, activity.getString(Utils.getStringId(activity, prefix + "desc"), game.optString("gameName")),
                        activity.getString(Utils.getStringId(activity, prefix + "cancle")), activity.getString(Utils.getStringId(activity, prefix + "confirm")), intent, onConfirmed);
            }
        });
    }

    private static void showConfirm(final Activity activity, String message, String cancel, String confirm, final Intent intent, final Runnable onConfirmed) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Utils.getLayoutId(activity, "nm_confirm_dialog_no_titlebar"));
        ((TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"))).setText(message);
        TextView left = (TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));
        TextView right = (TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
        left.setText(cancel);
        right.setText(confirm);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                if (onConfirmed != null)
                    onConfirmed.run();
            }
        });
        dialog.show();
    }
}
