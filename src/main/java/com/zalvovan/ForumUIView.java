package com.zalvovan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebViewKit;

/**
 * The forum kit: the game's official community (location FORUM) and a guild's community, the
 * community server's pages (forumUrl) shown to the signed-in player in the common web view with
 * the forum's view configuration. While it shows, the screen turns with the sensor, or stays as it
 * was without useRotation.
 */
public class ForumUIView extends CommonWebViewKit {
    private static final String TAG = ForumUIView.class.getSimpleName();

    public static int FORUM;

    private static ForumViewConfiguration configuration;

    private ForumUIView() {
    }

    private static class ForumUIViewHolder {
        static final ForumUIView instance = new ForumUIView();
    }

    public static ForumUIView getInstance() {
        return ForumUIViewHolder.instance;
    }

    public static void setViewConfiguration(ForumViewConfiguration viewConfiguration) {
        Log.APICalled("void ForumUIView.setViewConfiguration(ForumViewConfiguration configuration)", String.valueOf(viewConfiguration));
        configuration = viewConfiguration;
    }

    /** The official community. */
    public static void showForumWebView(UIView.UIViewListener listener) {
        Log.APICalled("void ForumUIView.showForumWebView(UIViewListener listener)", null);
        getInstance().showForum(null, listener);
    }

    /** The guild's community. */
    public static void showForumWebView(String guildId, UIView.UIViewListener listener) {
        Log.APICalled("void ForumUIView.showForumWebView(String guildId, UIViewListener listener)", "guildId : " + guildId);
        if (TextUtils.isEmpty(guildId)) {
            Log.w(TAG, "guildId is null or empty");
            if (listener != null)
                listener.onFailed();
            return;
        }
        getInstance().showForum(guildId, listener);
    }

    private void showForum(String guildId, UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        SessionImpl session = SessionImpl.getInstance();
        if (activity == null || TextUtils.isEmpty(session.getGameToken())) {
            Log.w(TAG, "No activity or not signed in");
            if (listener != null)
                listener.onFailed();
            return;
        }
        Uri.Builder url = Uri.parse(session.getUrl("forumUrl")).buildUpon().appendPath(guildId == null ? "official" : "guild")
                .appendQueryParameter("gameCode", com.zalvovan.Configuration.getGameCode());
        if (guildId != null)
            url.appendQueryParameter("guildId", guildId);
        ForumViewConfiguration shown = configuration != null ? configuration : new ForumViewConfiguration.Builder().build();
        final int originalOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(shown.isUseRotation() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        showPage(url.build().toString(), shown.toCommonWebViewConfiguration(), listener, new Runnable() {
            @Override
            public void run() {
                activity.setRequestedOrientation(originalOrientation);
            }
        });
    }

    @Override
    public void setLocation(int first, int last) {
        FORUM = first;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        showForum(null, listener);
    }
}
