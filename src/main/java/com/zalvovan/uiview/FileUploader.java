package com.zalvovan.uiview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The web views' image upload, a JS bridge ("ZalvovanS"): the page calls
 * ZalvovanS.uploadImage(uploadUrl, callback); the user picks an image in the system's picker,
 * whose result the dialog hands to executeUpload; the image goes by POST to uploadUrl as JSON
 * {fileName, contentType, data (base64)}, and the page's callback(code, message) gets "0" with the
 * server's answer, or the error's code and message (131073 "USER_CANCELED" for a cancelled pick).
 */
public class FileUploader {
    private static final String TAG = FileUploader.class.getName();

    private final Activity activity;
    private final WebView webView;
    private final int requestCode;
    private final String pageUrl;

    private String uploadUrl;
    private String callback;

    /** pageUrl is the page that the view opened: only a page on its host may upload. */
    public FileUploader(Activity activity, WebView webView, String pageUrl, int requestCode) {
        this.activity = activity;
        this.webView = webView;
        this.pageUrl = pageUrl;
        this.requestCode = requestCode;
    }

    /** Called by the page, on the bridge's thread: picks an image to upload to uploadUrl. */
    @JavascriptInterface
    public void uploadImage(final String uploadUrl, final String callback) {
        Log.d(TAG, "uploadImage : " + uploadUrl + ", callback : " + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isSameHost(webView.getUrl(), pageUrl)) {
                    Log.w(TAG, "uploadImage not allowed on " + webView.getUrl());
                    return;
                }
                FileUploader.this.uploadUrl = uploadUrl;
                FileUploader.this.callback = callback;
                openSelectImage();
            }
        });
    }

    /** Opens the system's image picker; its result comes to the activity with the request code. */
    public void openSelectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            callJSCallback(String.valueOf(196611), "No image picker");
        }
    }

    /** Uploads the picked image to the page's uploadUrl and answers the page. */
    public void executeUpload(Uri uri) {
        if (TextUtils.isEmpty(uploadUrl)) {
            Log.w(TAG, "executeUpload : the page asked for no upload");
            return;
        }

        JSONObject body = new JSONObject();
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            body.put("fileName", uri.getLastPathSegment());
            body.put("contentType", activity.getContentResolver().getType(uri));
            body.put("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            Log.w(TAG, "executeUpload : " + e);
            callJSCallback(String.valueOf(196610), "Cannot read " + uri);
            return;
        }

        new HttpAsyncTask(uploadUrl, "POST").execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                callJSCallback(String.valueOf(result.getCode()), result.isSuccess() ? data : result.getMessage());
            }
        });
    }

    /** Answers the page: callback(code, message). */
    public void callJSCallback(String code, String msg) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(code) + "," + JSONObject.quote(msg) + ")");
    }
}
