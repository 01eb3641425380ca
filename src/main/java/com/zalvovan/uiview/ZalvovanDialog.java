package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * The kits' dialog: a Dialog on the game's activity that its kit keeps informed of the activity's
 * resume and configuration changes (IUIView.onResume, onConfigurationChanged).
 */
public class ZalvovanDialog extends Dialog {

    /** A theme of 0 is the activity's default dialog theme. */
    public ZalvovanDialog(Activity activity, int theme) {
        super(activity, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOwnerActivity(activity);
    }

    /** The activity has resumed while the dialog shows. */
    public void onResume() {
    }

    /** The activity's configuration (orientation, size) has changed while the dialog shows. */
    public void onConfigurationChanged() {
    }
}
