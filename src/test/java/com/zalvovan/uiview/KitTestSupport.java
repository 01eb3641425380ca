package com.zalvovan.uiview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;


import org.junit.Before;

/**
 * The shared kit test support, with the game's launcher activity as the host, which holds the
 * manifest's INTERNET permission as an install grants it (Robolectric's does not).
 */
public abstract class KitTestSupport extends WebKitTestSupport {
    @Override
    @Before
    public void setUpSdk() throws Exception {
        super.setUpSdk();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    protected String text(Dialog dialog, String id) {
        return String.valueOf(((TextView) view(dialog, id)).getText());
    }
}
