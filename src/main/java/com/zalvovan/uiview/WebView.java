package com.zalvovan.uiview;

import com.zalvovan.Log;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Web-view contents (uiview.contents.*) shown in the kits that hold them:
 * WebView.contents(contents).config(config).listener(listener).show() opens the contents in their
 * kit's dialog, and the listener hears its states. A class's config (setConfig) applies to the
 * contents of that class and its subclasses, under the config given to show.
 */
public class WebView {
    private static final String TAG = WebView.class.getSimpleName();
    private static final Map<Class<?>, WebViewConfig> configs = new HashMap<Class<?>, WebViewConfig>();

    public static Builder contents(Contents contents) {
        return new Builder(contents);
    }

    public static void setConfig(Class<?> contentsClass, WebViewConfig config) {
        Log.APICalled("void WebView.setConfig()", "contentsClass : " + contentsClass + "\nconfig : " + config);
        synchronized (configs) {
            configs.put(contentsClass, config);
        }
    }

    /** Closes the open web views. */
    public static void close() {
        Log.APICalled("void WebView.close()", null);
        WebViewBroadcast.requestClose(null);
    }

    public static class Builder {
        private final Contents contents;
        private WebViewConfig config;
        private OnWebViewEventListener listener;

        private Builder(Contents contents) {
            this.contents = contents;
        }

        public Builder config(WebViewConfig config) {
            this.config = config;
            return this;
        }

        public Builder listener(OnWebViewEventListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            Log.APICalled("void WebView.show()", "contents : " + contents + "\nconfig : " + config);
            WebViewConfig shown = new WebViewConfig();
            synchronized (configs) {
                // The configs of the contents' classes, the most general first
                List<Class<?>> classes = new ArrayList<Class<?>>();
                for (Class<?> type = contents.getClass(); type != null; type = type.getSuperclass())
                    classes.add(0, type);
                for (Class<?> type : classes) {
                    if (configs.get(type) != null)
                        shown.update(configs.get(type).toJSONObject());
                }
            }
            if (config != null)
                shown.update(config.toJSONObject());
            contents.show(shown, listener);
        }
    }
}
