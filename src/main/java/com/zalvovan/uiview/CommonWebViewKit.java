package com.zalvovan.uiview;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.UIView;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDialog;

/**
 * A kit whose pages show in the common web view (the forum, virtual advertising): close() closes
 * the page that the kit showed, and the common web view takes the activity's lifecycle itself.
 */
public abstract class CommonWebViewKit implements IUIView {
    private CommonWebViewDialog dialog;

    /** Shows the page; ended (if any) runs once it has closed or failed. */
    protected void showPage(String url, CommonWebViewConfiguration configuration, final UIView.UIViewListener listener, final Runnable ended) {
        CommonWebView.show(url, configuration, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                dialog = CommonWebView.getInstance().commonWebViewDialog;
                if (listener != null)
                    listener.onOpened();
            }

            @Override
            public void onClosed() {
                dialog = null;
                if (ended != null)
                    ended.run();
                if (listener != null)
                    listener.onClosed();
            }

            @Override
            public void onFailed() {
                if (ended != null)
                    ended.run();
                if (listener != null)
                    listener.onFailed();
            }

            @Override
            public void onRewarded() {
                if (listener != null)
                    listener.onRewarded();
            }
        });
    }

    @Override
    public void close() {
        if (dialog != null && dialog.isShowing())
            dialog.close();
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
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onCreatedSession() {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int updateType) {
    }
}
