package com.zalvovan.uiview;

import static com.zalvovan.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalvovan.SdkTestSupport;
import com.zalvovan.UIView;
import com.zalvovan.util.Utils;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the kits' tests share: a started SDK, the events a kit's listener hears, its dialogs' views. */
public class KitTestSupport {
    protected Activity activity;
    protected final List<String> events = new CopyOnWriteArrayList<String>();
    protected final UIView.UIViewListener listener = new UIView.UIViewListener() {
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
        public void onFailed() { events.add("failed"); }
        public void onRewarded() { events.add("rewarded"); }
    };

    /** SdkTestSupport.setUp, after forgetting the named static fields ("Class.field") that outlive a test. */
    protected void setUp(String... staticFields) throws Exception {
        activity = SdkTestSupport.setUp();
        // Installing grants the manifest's normal permissions; Robolectric's install does not.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        for (String name : staticFields) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected void awaitEvent(final String event) {
        await(() -> events.contains(event));
    }

    /** The dialog of that class that shows last, once it shows. */
    protected <T extends Dialog> T shown(final Class<T> type) {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Dialog dialog, String id) {
        return (T) dialog.findViewById(Utils.getViewId(activity, id));
    }

    protected void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    protected String text(Dialog dialog, String id) {
        return String.valueOf(((TextView) view(dialog, id)).getText());
    }
}
