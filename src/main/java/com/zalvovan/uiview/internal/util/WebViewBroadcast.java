package com.zalvovan.uiview.internal.util;

import com.zalvovan.Log;
import com.zalvovan.uiview.contents.Contents;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open web views (WebView.show): each open contents registers until it is closed or fails,
 * and a close request reaches the open contents of the given class, or all of them for null.
 */
public class WebViewBroadcast {
    private static final String TAG = WebViewBroadcast.class.getSimpleName();
    private static final List<Contents> opened = new CopyOnWriteArrayList<Contents>();

    public static void register(Contents contents) {
        opened.add(contents);
    }

    public static void unregister(Contents contents) {
        opened.remove(contents);
    }

    public static void requestClose(Class<? extends Contents> contentsClass) {
        Log.d(TAG, "requestClose : " + (contentsClass == null ? "all" : contentsClass.getName()));
        for (Contents contents : opened) {
            if (contentsClass == null || contentsClass.isInstance(contents))
                contents.close();
        }
    }
}
