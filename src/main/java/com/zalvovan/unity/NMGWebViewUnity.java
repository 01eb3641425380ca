/*
 * Exposes static entry points that open, configure and close an in-app web view for a content area
 * named by a string. nmg_webView_show turns a content name plus an optional JSON object carrying
 * "type" and "param" into a Contents instance. It then builds and shows the web view on the
 * current activity's UI thread. Every web-view event is packed into an NMGMessage tagged with the
 * caller's handler number and sent through NMGUnityPlayer. nmg_webView_setConfig stores a config
 * per content class instead of per instance, and nmg_webView_close closes whatever view is open.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.ChannelConnect;
import com.zalvovan.uiview.contents.CommonWebView;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.contents.Coupon;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.zalvovan.uiview.contents.Forum;
import com.zalvovan.uiview.contents.GameGuide;
import com.zalvovan.uiview.contents.Notice;
import com.zalvovan.uiview.contents.Promotion;
import com.zalvovan.uiview.contents.SelfCertification;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGWebViewUnity {
    public static final String VERSION = "4.8.0.1.1";
    private static final String TAG = NMGWebViewUnity.class.getSimpleName();

    /**
     * Builds the Contents for one show request and schedules the view on the UI thread, so it
     * returns before the view appears. Results arrive later, and only through messages carrying
     * handlerNum. An empty name, an unknown name or type, or an invalid location is logged and
     * nothing is shown.
     */
    public static void nmg_webView_show(final String contentsName, String contentsDataJson, final String configJson, final int handlerNum) {
        Log.i(TAG, "nmg_webView_show (contentsName:" + contentsName
                + ", contentsDataJson:" + contentsDataJson
                + ", config:" + configJson
                + ")");

        if(TextUtils.isEmpty(contentsName)) {
            Log.e(TAG, "contentsName is null");
            return;
        }

        // contents data parsing
        JSONObject contentsData = toJson(contentsDataJson);
        // Both stay null only when contentsDataJson is empty or cannot be parsed. optString
        // returns an empty string, not null, for a missing key.
        String param = null;
        String type = null;
        if (contentsData != null) {
            type = contentsData.optString("type");
            param = contentsData.optString("param");
        }

        Contents contents = null;
        switch(contentsName) {
            case "Notice":
                // Here null means no contents data at all. A present JSON without "type" yields
                // "", which matches no case and leaves contents null.
                if (type == null)
                    break;

                switch (type) {
                    case "intro":
                        contents = new Notice.Intro();
                        break;
                    case "ingame":
                        contents = new Notice.InGame();
                        break;
                }
                break;

            case "CustomerSupport":
                if (type == null) {
                    break;
                }

                switch (type) {
                    case "faq":
                        contents = new CustomerSupport.Faq();
                        break;
                    case "home":
                        contents = new CustomerSupport.Home();
                        break;
                    case "inquiry":
                        contents = new CustomerSupport.Inquiry();
                        break;
                    case "guide":
                        contents = new CustomerSupport.Guide();
                        break;
                    case "inquiryHistory":
                        contents = new CustomerSupport.InquiryHistory();
                        break;
                }
                break;

            case "GameGuide":
                // GameGuide and CommonWebView need no type, so they are built even without
                // contents data, receiving param as null or "".
                contents = new GameGuide(param);
                break;

            case "CommonWebView":
                contents = new CommonWebView(param);
                break;
            case "ChannelConnect":
                if (type == null) {
                    break;
                }

                switch (type) {
                    case "default":
                        contents = new ChannelConnect.Default();
                        break;
                    case "link":
                        contents = new ChannelConnect.Link();
                        break;
                    case "guest":
                        contents = new ChannelConnect.Guest();
                        break;
                }
                break;
            case "Forum":
                if (type == null) {
                    break;
                }

                switch (type) {
                    case "intro":
                        contents = new Forum.Intro();
                        break;
                    case "official":
                        contents = new Forum.Official();
                        break;
                    case "guild":
                        // Only the guild forum uses param, which may be "" when the key is absent.
                        contents = new Forum.Guild(param);
                        break;
                }
                break;
            case "SelfCertification":
                contents = new SelfCertification();
                break;
            case "Promotion":
                if (type == null) {
                    break;
                }

                switch (type) {
                    case "main":
                        contents = new Promotion.Main();
                        break;
                    case "etc":
                        contents = new Promotion.Etc();
                        break;
                    case "event":
                        contents = new Promotion.Event();
                        break;
                    case "monitoring":
                        contents = new Promotion.Monitoring();
                        break;
                    case "location":
                        // With parsed data, param is "" rather than null when missing, so it
                        // reaches parseInt and fails there instead.
                        if (param == null) {
                            Log.e(TAG, "location is null");
                            break;
                        }

                        try {
                            // For example, param "3" gives new Promotion(3). Param "abc" or ""
                            // throws NumberFormatException, which is logged and leaves contents
                            // null.
                            int location = Integer.parseInt(param);
                            contents = new Promotion(location);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "location not valid : " + param);
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case "Coupon":
                contents = new Coupon();
                break;
            default:
                break;
        }

        // One check covers every unmatched name, unmatched type and failed location parse, so
        // nothing is posted to the UI thread in those cases.
        if (contents == null) {
            Log.e(TAG, "contents is null");
            return;
        }

        // contents is reassigned inside the switch, so the anonymous Runnable needs this separate
        // final copy to capture it.
        final Contents fContents = contents;
        NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Parsing happens on the UI thread, and an empty or invalid configJson yields a
                // null config passed to update.
                JSONObject config = toJson(configJson);
                WebView.contents(fContents)
                        .config(new WebViewConfig().update(config))
                        .listener(new OnWebViewEventListener() {
                            @Override
                            public void onEvent(WebViewState webViewState, WebViewResult webViewResult) {
                                // handlerNum lets the caller match each event to the show call
                                // that registered it. A null data payload is sent as an empty
                                // string rather than omitted.
                                NMGMessage msg = new NMGMessage(handlerNum);
                                msg.put("webViewState", webViewState.getValue());
                                msg.put("resultCode", webViewResult.getResultCode());
                                msg.put("message", webViewResult.getMessage());
                                msg.put("data", webViewResult.getData() == null ? "" : webViewResult.getData().toString());
                                NMGUnityPlayer.sendMessage(msg);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Maps the same content names as nmg_webView_show to a class, ignoring sub-types, so one
     * config applies to every variant of that content. Unknown names are logged and ignored.
     */
    public static void nmg_webView_setConfig(final String contentsName, String configJson) {
        Log.i(TAG, "nmg_webView_setConfig (contentsName:" + contentsName + ", config:" + configJson + ")");

        Class<?> cls = null;
        switch (contentsName) {
            case "Notice":
                cls = Notice.class;
                break;
            case "CustomerSupport":
                cls = CustomerSupport.class;
                break;
            case "GameGuide":
                cls = GameGuide.class;
                break;
            case "CommonWebView":
                cls = CommonWebView.class;
                break;
            case "ChannelConnect":
                cls = ChannelConnect.class;
                break;
            case "Forum":
                cls = Forum.class;
                break;
            case "SelfCertification":
                cls = SelfCertification.class;
                break;
            case "Promotion":
                cls = Promotion.class;
                break;
            case "Coupon":
                cls = Coupon.class;
                break;
        }

        if (cls == null) {
            Log.e(TAG, "cls is null");
            return;
        }

        JSONObject config = toJson(configJson);

        WebView.setConfig(cls, new WebViewConfig().update(config));
    }

    /**
     * Delegates straight to WebView.close, with no handler or result reported back.
     */
    public static void nmg_webView_close() {
        Log.i(TAG, "nmg_webView_close");

        WebView.close();
    }

    /**
     * Returns null both for empty input and for text that is not a JSON object. Callers cannot
     * tell the two apart, and the parse error is only printed.
     */
    private static JSONObject toJson(String json) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
