package com.zalvovan.uiview.contents;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.selfcertification.SelfCertificationDialog;

/** Mobile self-certification: the self-certification dialog on the session's selfCertificationUrl. */
public class SelfCertification extends Contents {
    private SelfCertificationDialog dialog;

    @Override
    protected void open(WebViewConfig config) {
        Activity activity = ActivityManager.getInstance().getActivity();
        String url = SessionImpl.getInstance().getUrl("selfCertificationUrl");
        if (activity == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            kitListener().onFailed();
            return;
        }
        dialog = new SelfCertificationDialog(activity, android.R.style.Theme_Material_NoActionBar, url, kitListener());
        dialog.show();
    }

    @Override
    protected void closeInKit() {
        if (dialog != null)
            dialog.dismiss();
    }
}
