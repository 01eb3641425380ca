package com.zalvovan.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.util.ThreadPoolManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, run on the SDK's thread pool; the listener is called on the main thread.
 * A 2xx answer gives Result code 0; any other status gives 65538 with the status code and the
 * answer's body as data; a request that reaches no server gives 65537.
 */
public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getSimpleName();

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String data);
    }

    public interface HttpAsyncTaskBitmapListener {
        void onReceive(Result result, Bitmap data);
    }

    private interface BytesListener {
        void onReceive(Result result, byte[] data);
    }

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void execute(HttpAsyncTaskListener listener) {
        execute((Map<String, String>) null, listener);
    }

    /** GET sends the parameters in the query string, other methods as a form body. */
    public void execute(Map<String, String> params, HttpAsyncTaskListener listener) {
        Uri.Builder query = new Uri.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet())
                query.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        String encoded = query.build().getEncodedQuery();

        if ("GET".equalsIgnoreCase(method)) {
            String requestUrl = url;
            if (encoded != null)
                requestUrl = url + (url.contains("?") ? "&" : "?") + encoded;
            request(requestUrl, null, textListener(listener));
        } else {
            if (!headers.containsKey("Content-Type"))
                headers.put("Content-Type", "application/x-www-form-urlencoded");
            request(url, encoded == null ? new byte[0] : encoded.getBytes(), textListener(listener));
        }
    }

    public void execute(JSONObject body, HttpAsyncTaskListener listener) {
        if (!headers.containsKey("Content-Type"))
            headers.put("Content-Type", "application/json");
        request(url, body.toString().getBytes(), textListener(listener));
    }

    public void executeBitmap(final HttpAsyncTaskBitmapListener listener) {
        request(url, null, new BytesListener() {
            @Override
            public void onReceive(Result result, byte[] data) {
                Bitmap bitmap = null;
                if (result.isSuccess()) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null)
                        result = new Result(196613, "Not an image : " + url);
                }
                if (listener != null)
                    listener.onReceive(result, bitmap);
            }
        });
    }

    private static BytesListener textListener(final HttpAsyncTaskListener listener) {
        return new BytesListener() {
            @Override
            public void onReceive(Result result, byte[] data) {
                if (listener != null)
                    listener.onReceive(result, data == null ? null : new String(data));
            }
        };
    }

    private void request(final String requestUrl, final byte[] body, final BytesListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                byte[] data = null;
                HttpURLConnection connection = null;
                try {
                    Log.v(TAG, method + " " + requestUrl);
                    int timeout = ConfigurationImpl.getInstance().getHttpTimeOutSec() * 1000;
                    connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    connection.setRequestMethod(method.toUpperCase());
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    for (Map.Entry<String, String> header : headers.entrySet())
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                    }
                    int status = connection.getResponseCode();
                    boolean ok = status >= 200 && status < 300;
                    data = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
                    result = ok ? new Result(Result.DEFAULT_DOMAIN, 0, 0, "Success", status)
                                : new Result(Result.DEFAULT_DOMAIN, 65538, 0, "Server error", status);
                } catch (Exception e) {
                    Log.w(TAG, requestUrl + " : " + e);
                    result = new Result(65537, "Network error : " + e.getMessage());
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                final Result finalResult = result;
                final byte[] finalData = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive(finalResult, finalData);
                    }
                });
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null)
            return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
