package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.UIView;

/**
 * A UI kit plug-in (notice, coupon, promotion, ...): a screen that com.zalvovan.UIView creates,
 * gives its range of locations, opens by location, and keeps informed of the activity's lifecycle
 * and of the session's events.
 */
public interface IUIView {
    /** The kit's range of locations: its location ids are first, first + 1, ... up to last. */
    void setLocation(int first, int last);

    void show(int location, UIView.UIViewListener listener);

    void close();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /** Session.createSession has been called. */
    void onCreatedSession();

    /** The session has its URL map (SessionImpl.getUrl). */
    void onInitializedSession();

    /** A player has signed in. */
    void onSignedSession();

    /** The player changed through a channel option or an OTP copy (see UIView.onUpdatedSession). */
    void onUpdatedSession(int updateType);
}
