package com.zalvovan.uiview;

import android.app.Activity;
import android.os.Bundle;

import com.zalvovan.Log;
import com.zalvovan.UIView;

/**
 * Receives the kits' deep links nm&lt;gameCode&gt;://&lt;kit&gt;/&lt;path&gt;?... (started by the kits'
 * DeepLinkManagers or by their web pages), hands each to UIView, which passes it to the kit of
 * that host, and finishes: it shows nothing itself.
 */
public class DeepLinkActivity extends Activity {
    private static final String TAG = DeepLinkActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "deep link : " + getIntent().getData());
        UIView.onDeepLink(getIntent().getData());
        finish();
    }
}
