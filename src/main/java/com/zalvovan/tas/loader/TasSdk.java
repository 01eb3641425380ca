package com.zalvovan.tas.loader;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.tas.OnMessageListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TasSdk {

    private AtomicBoolean initialized = new AtomicBoolean(false);
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private DexClassLoader classLoader = null;
    private Method sendMessageMethod = null;
    private Method sendAsyncMessageMethod = null;

    private TasSdk() {
    }

    private static class InstanceHolder {
        static TasSdk instance = new TasSdk();
    }

    public static TasSdk getInstance() {
        return InstanceHolder.instance;
    }

    private static final Uri PROVIDER_URI = Uri.parse("content://com.zalvovan.tas.provider/info");

    private static Integer serverPort = -1;

    /*
     * TasSdk 초기화에 필요한 정보들을 제공자에서 수집합니다. 관리 컨트롤러에서 실제 객체를 받아와 초기화합니다.
     */
    public boolean initialize(Context context, OnMessageListener vulnerabilityCallback) {
        if (!initialized.compareAndSet(false, true)) {
            Log.i("TAS-SDK", "SDK has already proceed init process");
            return false;
        }

        boolean isSuccess = false;
        if (context == null || (!(context instanceof Activity) && !(context instanceof Application))) {
            Log.i("TAS-SDK", "SDK initialized fail - Context is not valid");
            // context 가 유효하지 않음
            initialized.set(false);
            return false;
        }

        if (vulnerabilityCallback == null) {
            Log.i("TAS-SDK", "SDK initialized fail - OnMessageListener is not valid");
            // 콜백이 유효하지 않음
            initialized.set(false);
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        if (null == cr.acquireContentProviderClient(PROVIDER_URI)) {
            Log.i("TAS-SDK", "SDK initialized fail - Not Supported Environment");
            // ContentProvider 가 존재하지 않음 - 비지원 환경
            initialized.set(false);
            return false;
        }

        // 제공자가 돌려준 URI 의 마지막 경로가 로컬 서버 포트
        String lastSegment = cr.insert(PROVIDER_URI, new ContentValues()).getLastPathSegment();
        try {
            serverPort = Integer.parseInt(lastSegment);
        } catch(NumberFormatException nfe) {
            Log.i("TAS-SDK", "SDK initialized fail - Required Information is not valid");
            // 서비스 구성에 필요한 정보를 수집할 수 없음
            initialized.set(false);
            return false;
        }

        File rootDir = new File(context.getFilesDir(), "tas");
        if (!rootDir.exists() && !rootDir.mkdir()) {
            Log.i("TAS-SDK", "SDK initialized fail - Failed to create dir on internal storage");
            // 내부 스토리지에 디렉토리를 생성하지 못함
            return false;
        }

        final File expansionFile = new File(rootDir, "expansion.jar");
        // 다운로드 받은 expansion 파일이 이미 있다면 삭제
        if (expansionFile.exists()) expansionFile.delete();

        // 실제 SDK 객체를 생성하여 운용될 expansion 파일을 다운로드합니다.
        // A retry after a failed attempt gets a new executor: the last one was shut down.
        if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        Future<String> expFileFuture = executor.submit(new Callable<String>() {
            @Override
            public String call() throws IOException {
                FileOutputStream fos = null;
                InputStream is = null;
                String ret = null;

                try {
                    String url_str = String.format("http://localhost:%d/sdk", serverPort);
                    URL resUrl = new URL(url_str);
                    HttpURLConnection resCon = (HttpURLConnection) resUrl.openConnection(Proxy.NO_PROXY);
                    resCon.setConnectTimeout(TIMEOUT_MS);
                    resCon.setReadTimeout(TIMEOUT_MS);
                    resCon.setRequestMethod("GET");
                    int responseCode = resCon.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        is = resCon.getInputStream();
                        fos = new FileOutputStream(expansionFile);
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = is.read(buf)) > -1) {
                            fos.write(buf, 0, len);
                        }
                        ret = expansionFile.getAbsolutePath();
                    }
                } finally {
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                }

                return ret;
            }
        });

        /* Initialize SDK */
        try {
            String expansionPath = expFileFuture.get(INIT_WAIT_TIMEOUT_SEC, TimeUnit.SECONDS);

            if (!TextUtils.isEmpty(expansionPath)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    classLoader = new DexClassLoader(expansionPath, context.getCodeCacheDir().getAbsolutePath(), null, context.getClassLoader());
                }else{
                    classLoader = new DexClassLoader(expansionPath, context.getCacheDir().getAbsolutePath(), null, context.getClassLoader());
                }
                Class<?> tasExpansion = classLoader.loadClass("com.zalvovan.tas.expansion.TasExpansion");
                try {
                    tasExpansion.getDeclaredMethod("setSdkVersion", new Class[] { String.class }).invoke(null, getVersion());
                } catch (NoSuchMethodException e) {
                    // ignore
                }
                sendMessageMethod = tasExpansion.getDeclaredMethod("sendMessage", new Class[] { int.class, String.class });
                sendAsyncMessageMethod = tasExpansion.getDeclaredMethod("sendAsyncMessage", new Class[] { String.class });
                isSuccess = (boolean) tasExpansion
                                .getDeclaredMethod("initialize", new Class[] { Context.class, Object.class })
                                .invoke(null, context, vulnerabilityCallback);

            } // else isSuccess = false
        } catch (Exception e) {
            Log.e("TAS-SDK", "Exception occurred while initializing : " + e.toString());
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }

        if (isSuccess) {
            Log.i("TAS-SDK", "SDK initialized success");
        } else {
            Log.i("TAS-SDK", "SDK initialized fail");
            initialized.set(isSuccess);
        }
        return isSuccess;
    }

    public void sendAsyncMessage(String eventMessage) {
        try {
            this.sendAsyncMessageMethod.invoke(null, eventMessage);

        } catch (Exception e) {
            Log.i("TAS-SDK", "sendAsyncMessage exception");
        }
    }
    public void sendMessage(int msgId, String eventMessage) {
        try {
            this.sendMessageMethod.invoke(null, msgId, eventMessage);
        } catch (Exception e) {
            Log.i("TAS-SDK", "sendMessage exception");
        }
    }

    private static final int TIMEOUT_MS = 15000;
    private static final int INIT_WAIT_TIMEOUT_SEC = 30;

    public String getVersion() {
        return "v1.3.1";
    }
}
