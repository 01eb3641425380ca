package com.zalvovan.uiview;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;

/**
 * Virtual advertising: the advertising service's ad of each slot, shown at the location
 * VAD_BASE + slot (UIView.show) in the common web view over the game, while ads are enabled.
 * dismiss() takes the shown ad away, as does turning ads off.
 */
public class VirtualAdvertising extends CommonWebViewKit {
    private static final String TAG = VirtualAdvertising.class.getSimpleName();

    public static int VAD_BASE;

    private static boolean enabled = true;

    private VirtualAdvertising() {
    }

    private static class VirtualAdvertisingHolder {
        static final VirtualAdvertising instance = new VirtualAdvertising();
    }

    public static VirtualAdvertising getInstance() {
        return VirtualAdvertisingHolder.instance;
    }

    public static void setEnabled(boolean enabled) {
        Log.APICalled("void VirtualAdvertising.setEnabled(boolean enabled)", String.valueOf(enabled));
        VirtualAdvertising.enabled = enabled;
        if (!enabled)
            dismiss();
    }

    public static void dismiss() {
        Log.APICalled("void VirtualAdvertising.dismiss()", null);
        getInstance().close();
    }

    @Override
    public void setLocation(int first, int last) {
        VAD_BASE = first;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        String adUrl = SessionImpl.getInstance().getUrl("virtualAdUrl");
        if (!enabled || adUrl == null) {
            Log.w(TAG, "Virtual advertising is disabled or has no URL (no session yet)");
            if (listener != null)
                listener.onFailed();
            return;
        }
        String url = adUrl + "/" + com.zalvovan.Configuration.getGameCode() + "/" + (location - VAD_BASE);
        showPage(url, new CommonWebViewConfiguration.Builder().setUseTitleBar(false).setUseDim(true).build(), listener, null);
    }
}
