package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.webkit.WebView;

import com.zalvovan.uiview.FileUploader;

/**
 * The customer support's image upload (JS bridge "ZalvovanS"): the web views' FileUploader, for
 * the customer support's dialog, whose activity results (UPLOAD_FILE_REQUEST_CODE) it gets.
 */
public class CustomerSupportFileUploader extends FileUploader {

    public CustomerSupportFileUploader(Activity activity, CustomerSupportDialog dialog, WebView webView, int requestCode) {
        super(activity, webView, dialog.getUrl(), requestCode);
    }
}
