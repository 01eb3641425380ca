package com.zalvovan;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI kits' registry. It creates each kit of KITS that is in the build, gives it its range of
 * locations (IUIView.setLocation), opens a location on the kit that owns it, and hands every kit
 * the activity's lifecycle (from Session's forwards) and the session's events (from Session and
 * core). Deep links nm&lt;gameCode&gt;://&lt;host&gt;/... that reach the deep-link activity go to
 * the IDeepLink kit of that host; Transfer messages go to the ITransfer kit of the receiver's name.
 */
public class UIView {
    private static final String TAG = UIView.class.getSimpleName();

    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    /**
     * The kits: class name (with a static getInstance()), first and last location, deep-link host
     * (null when the kit takes no deep links). Promotion starts at 1, the location that
     * net.zalvovan.UiView.LOC_PROMOTION_MAIN passes as is.
     */
    static final Object[][] KITS = {
        {"com.zalvovan.uiview.v2.Promotion", 1, 99, null},
        {"com.zalvovan.uiview.Notice", 100, 199, "notice"},
        {"com.zalvovan.uiview.Coupon", 200, 299, "coupon"},
        {"com.zalvovan.uiview.CustomerSupport", 300, 399, "customersupport"},
        {"com.zalvovan.uiview.CommonWebView", 400, 499, "commonwebview"},
        {"com.zalvovan.uiview.Cafe", 500, 599, null},
        {"com.zalvovan.uiview.CustomShop", 600, 699, "customshop"},
        {"com.zalvovan.uiview.Exit", 700, 799, null},
        {"com.zalvovan.uiview.TermsOfService", 800, 899, "termsofservice"},
        {"com.zalvovan.uiview.GameReview", 900, 999, null},
        {"com.zalvovan.uiview.GameGuide", 1000, 1099, null},
        {"com.zalvovan.uiview.EventCalendar", 1100, 1199, null},
        {"com.zalvovan.ForumUIView", 1200, 1299, null},
        {"com.zalvovan.uiview.VirtualAdvertising", 1300, 1399, null},
    };

    /** A kit in the build with its range of locations and its deep-link host. */
    private static class Kit {
        final IUIView plugin;
        final int first;
        final int last;
        final String host;

        Kit(IUIView plugin, int first, int last, String host) {
            this.plugin = plugin;
            this.first = first;
            this.last = last;
            this.host = host;
        }
    }

    private static List<Kit> kits;

    /** The kits in the build, created and given their locations on first use. */
    private static synchronized List<Kit> getKits() {
        if (kits == null) {
            kits = new ArrayList<Kit>();
            for (Object[] entry : KITS) {
                String className = (String) entry[0];
                if (!Utils.containsClass(className))
                    continue;
                try {
                    IUIView plugin = (IUIView) Class.forName(className).getMethod("getInstance").invoke(null);
                    plugin.setLocation((Integer) entry[1], (Integer) entry[2]);
                    kits.add(new Kit(plugin, (Integer) entry[1], (Integer) entry[2], (String) entry[3]));
                } catch (Exception e) {
                    Log.e(TAG, "kit " + className + " : " + e);
                }
            }
        }
        return kits;
    }

    /** Creates the kits with their locations: the game's activity calls it when created, before a bridge reads a location. */
    public static void initialize() {
        getKits();
    }

    private static List<IUIView> plugins() {
        List<IUIView> list = new ArrayList<IUIView>();
        for (Kit kit : getKits())
            list.add(kit.plugin);
        return list;
    }

    /** Opens the location on the kit that owns it; the listener hears onFailed if none does. */
    public static void show(int location, UIViewListener listener) {
        Log.APICalled("void UIView.show(int location, UIViewListener listener)", "location : " + location);
        for (Kit kit : getKits()) {
            if (kit.first <= location && location <= kit.last) {
                kit.plugin.show(location, listener);
                return;
            }
        }
        Log.w(TAG, "show : no kit for location " + location);
        if (listener != null)
            listener.onFailed();
    }

    /** A deep link nm&lt;gameCode&gt;://&lt;host&gt;/... for the kit of that host. */
    public static void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink : " + uri);
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || !scheme.equalsIgnoreCase("nm" + Configuration.getGameCode())) {
            Log.w(TAG, "onDeepLink : not this game's scheme : " + uri);
            return;
        }
        for (Kit kit : getKits()) {
            if (kit.plugin instanceof IDeepLink && uri.getHost() != null && uri.getHost().equalsIgnoreCase(kit.host)) {
                ((IDeepLink) kit.plugin).onDeepLink(uri);
                return;
            }
        }
        Log.w(TAG, "onDeepLink : no kit for host " + uri.getHost());
    }

    /** Transfer.send: hands the message to the ITransfer kit named by its receiver. */
    public static int transfer(Transfer.TransferMessage message) {
        if (message == null || TextUtils.isEmpty(message.receiver))
            return Transfer.INVALID_MESSAGE;
        for (IUIView kit : plugins()) {
            if (kit instanceof ITransfer && message.receiver.equalsIgnoreCase(((ITransfer) kit).getKitName())) {
                ((ITransfer) kit).onReceived(message);
                return Transfer.SUCCESS;
            }
        }
        return Transfer.NO_RECEIVER;
    }

    public static void onResume() {
        for (IUIView kit : plugins())
            kit.onResume();
    }

    public static void onPause() {
        for (IUIView kit : plugins())
            kit.onPause();
    }

    public static void onStop() {
        for (IUIView kit : plugins())
            kit.onStop();
    }

    public static void onDestroy() {
        for (IUIView kit : plugins())
            kit.onDestroy();
    }

    public static void onConfigurationChanged(android.content.res.Configuration newConfig) {
        for (IUIView kit : plugins())
            kit.onConfigurationChanged(newConfig);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IUIView kit : plugins())
            kit.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IUIView kit : plugins())
            kit.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onCreatedSession() {
        for (IUIView kit : plugins())
            kit.onCreatedSession();
    }

    public static void onInitializedSession() {
        for (IUIView kit : plugins())
            kit.onInitializedSession();
    }

    public static void onSignedSession() {
        for (IUIView kit : plugins())
            kit.onSignedSession();
    }

    /**
     * The player changed: updateType is the Session.ChannelConnectOptionType value of the chosen
     * channel option (1 update, 2 load, 3 create), or 4 after a copy of the player by OTP.
     */
    public static void onUpdatedSession(int updateType) {
        for (IUIView kit : plugins())
            kit.onUpdatedSession(updateType);
    }
}
