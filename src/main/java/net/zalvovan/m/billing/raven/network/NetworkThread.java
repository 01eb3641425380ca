package net.zalvovan.m.billing.raven.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One HTTP request off the main thread, on the pool when one is given; the callback runs on the
 * main thread.
 */
public class NetworkThread extends Thread {

    private static final int TIMEOUT_MILLIS = 15000;

    private final NetworkEnvironment environment;
    private final ThreadPoolExecutor pool;
    private final NetworkCallback callback;
    private String body = "";
    private String contentType = "application/json; charset=utf-8";

    public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor pool, NetworkCallback callback) {
        this.environment = environment;
        this.pool = pool;
        this.callback = callback;
    }

    /** Sends the parameters as a form. */
    public void start(Map<String, String> formParams) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentType = "application/x-www-form-urlencoded";
        start(form.toString());
    }

    /** Sends the text as a JSON body. */
    public void start(String jsonBody) {
        body = jsonBody == null ? "" : jsonBody;
        if (pool != null) {
            pool.execute(this);
        } else {
            start();
        }
    }

    @Override
    public void run() {
        int status = -1;
        String result = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(environment.getUrl()).openConnection();
            connection.setRequestMethod(environment.getMethod());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Content-Type", contentType);
            if ("POST".equals(environment.getMethod())) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            result = bytes.toString("UTF-8");
            status = code == HttpURLConnection.HTTP_OK ? 0 : code;
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null)
                connection.disconnect();
        }
        final int statusCode = status;
        final String response = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceive(statusCode, response);
            }
        });
    }
}
