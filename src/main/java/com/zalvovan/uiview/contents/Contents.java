package com.zalvovan.uiview.contents;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;

/**
 * Contents that WebView shows, each in the kit that holds it: a subclass opens its kit's dialog
 * (open) and closes it (closeInKit), and reports the kit's states: OPENED, then one CLOSED or
 * FAILED, which ends the showing.
 */
public abstract class Contents {
    private static final String TAG = Contents.class.getSimpleName();

    private boolean isOpen;
    private OnWebViewEventListener listener;

    /** Opens the contents in their kit (WebView.show); the listener hears their states. */
    public void show(WebViewConfig config, OnWebViewEventListener listener) {
        this.listener = listener;
        isOpen = true;
        WebViewBroadcast.register(this);
        open(config);
    }

    /** Closes the open contents in their kit (WebViewBroadcast.requestClose); CLOSED unless the kit said it. */
    public void close() {
        closeInKit();
        report(WebViewState.CLOSED, new WebViewResult(1, "closed", null));
    }

    protected abstract void open(WebViewConfig config);

    protected abstract void closeInKit();

    protected void report(WebViewState state, WebViewResult result) {
        if (!isOpen)
            return;
        if (state != WebViewState.OPENED) {
            isOpen = false;
            WebViewBroadcast.unregister(this);
        }
        Log.d(TAG, getClass().getName() + " " + state + " " + result);
        if (listener != null)
            listener.onEvent(state, result);
    }

    /** The kit's listener: opened, closed (1) and failed (2) are these contents' states. */
    protected UIView.UIViewListener kitListener() {
        return new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                report(WebViewState.OPENED, new WebViewResult(0, "opened", null));
            }

            @Override
            public void onClosed() {
                report(WebViewState.CLOSED, new WebViewResult(1, "closed", null));
            }

            @Override
            public void onFailed() {
                report(WebViewState.FAILED, new WebViewResult(2, "failed", null));
            }

            @Override
            public void onRewarded() {
            }
        };
    }

    /** Contents that no kit in this build shows: they fail at once. */
    protected void notSupported() {
        report(WebViewState.FAILED, new WebViewResult(196611, getClass().getName() + " : no kit in this build shows it", null));
    }
}
