package net.zalvovan.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import net.zalvovan.crash.impl.CrashReporter2;

/**
 * Asks the user before reports are sent, with a "remember" check box and a link to the privacy
 * page, which opens in a dimmed web view.
 */
public class CrashAgreementDialog {

    public static void show(final Activity activity, final CrashReporter2 reporter, final String privacyUrl) {
        View view = activity.getLayoutInflater().inflate(R.layout.nm_crash_agreement_dialog, null);
        final CheckBox remember = (CheckBox) view.findViewById(R.id.nm_crash_alert_checkbox);
        view.findViewById(R.id.nm_crash_alert_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy(activity, privacyUrl);
            }
        });

        new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.crash_popup_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reporter.onAgreement(true, remember.isChecked());
                    }
                })
                .setNegativeButton(R.string.crash_popup_do_not_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reporter.onAgreement(false, remember.isChecked());
                    }
                })
                .show();
    }

    private static void showPrivacy(Activity activity, String privacyUrl) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.nm_crash_webview_dimmed);
        dialog.findViewById(R.id.nm_crash_webview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final View errorLayout = dialog.findViewById(R.id.nm_crash_webview_error_layout);
        WebView webView = (WebView) dialog.findViewById(R.id.nm_crash_webview_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(privacyUrl);
        dialog.show();
    }
}
