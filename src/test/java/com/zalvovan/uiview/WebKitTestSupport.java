package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;
import com.zalvovan.UIView;
import com.zalvovan.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gameserver.WebKitRoutes;

/**
 * What the web-view kits' tests share: a fresh SDK on the stand-in with the game's launcher as the
 * host, a listener that records its events, and the dialogs, views, deep links and alerts that the kits show or start.
 */
public abstract class WebKitTestSupport {
    protected Activity activity;
    protected final List<String> events = new CopyOnWriteArrayList<String>();
    protected final Listener listener = new Listener();

    /** Records the events of a kit's view, opened through UIView or the net.zalvovan.UiView facade. */
    protected class Listener implements UIView.UIViewListener, net.zalvovan.UiView.ShowViewListener {
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
        public void onFailed() { events.add("failed"); }
        public void onRewarded() { events.add("rewarded"); }
    }

    @Before
    public void setUpSdk() throws Exception {
        activity = SdkTestSupport.launch();
        WebKitRoutes.clear();
    }

    /** Sets the fields of the object (of the class, for static fields) to null. */
    protected static void forget(Object target, String... names) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, null);
        }
    }

    protected void awaitEvent(final String event) {
        await(() -> events.contains(event));
    }

    protected <T extends Dialog> T shown(final Class<T> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    protected View view(Dialog dialog, String id) {
        return dialog.findViewById(Utils.getViewId(activity, id));
    }

    protected void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    /** The web view that the dialog put in its frame of that id, or the web view of that id. */
    protected WebView webView(Dialog dialog, String id) {
        View view = view(dialog, id);
        return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(0));
    }

    /** Starts the deep link as the system does: the manifest's deep-link activity receives it. */
    protected void deepLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        assertEquals(DeepLinkActivity.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(DeepLinkActivity.class, intent).setup();
    }

    /** The intent that was started last, by the application or the activity. */
    protected Intent startedIntent() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(activity).getNextStartedActivity();
    }

    protected String startedDeepLink() {
        return startedIntent().getDataString();
    }

    /** The values of the messages that the game object got for the handler number, in order. */
    protected static List<String> unityMessages(int handlerNum, String key) throws Exception {
        List<String> values = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                JSONObject json = message[2].startsWith("{") ? new JSONObject(message[2]) : null;
                if (json != null && json.optInt("handlerNum") == handlerNum)
                    values.add(json.optString(key));
            }
        }
        return values;
    }

    protected String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
