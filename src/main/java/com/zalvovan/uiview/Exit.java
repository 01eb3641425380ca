/*
 * Singleton exit popup. When the session is signed, or updated with any status but 2, it fetches
 * the exit view JSON, keeps it in exitView and caches the game image in app storage. Later, show()
 * builds an ExitDialog from that JSON and the gameInfoUrl. The fetch and the image download run
 * off the main thread, while the dialog is built on the UI thread, so exitView is the state these
 * paths share. A click on the dialog either hands control to the caller's listener or, with no
 * listener, finishes the activity or sends the user home and kills the process.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.View;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.exit.ExitDataManager;
import com.zalvovan.uiview.exit.ExitDialog;
import com.zalvovan.uiview.exit.ExitLog;
import com.zalvovan.uiview.exit.ExitNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class Exit implements IUIView {
    private static final String TAG = Exit.class.getName();
    private static final String VERSION = "1.0.1.4000";
    /**
     * Starts empty and is reset on session init. Only a successful fetch replaces it, so show()
     * serializes whatever the last fetch left, or "{}".
     */
    private JSONObject exitView = new JSONObject();
    /**
     * Holds the location passed to setLocation; nothing in this class reads it.
     */
    public static int EXIT;
    /**
     * Chooses what a click does when show() got no listener. When true, it sends the user home and
     * then kills the process. When false, it only finishes the current activity.
     */
    public static boolean isExitViewProcessKill = true;
    /**
     * Created anew by each showExit and kept for close, onResume, onConfigurationChanged and
     * onDestroy, which all check it for null first.
     */
    private ExitDialog exitDialog;

    private Exit() {
        android.util.Log.i(TAG, "[Plug-in Version] Exit : " + VERSION);
    }

    /**
     * Holder idiom: the JVM creates the single instance lazily and thread-safely on the first
     * getInstance call, and the private constructor logs the plug-in version once.
     */
    private static class ExitHolder {
        static final Exit instance = new Exit();
    }

    public static Exit getInstance() {
        return ExitHolder.instance;
    }

    @Override
    public void onSignedSession() {
        requestExitViewInfo();
    }

    @Override
    public void onUpdatedSession(int status) {
        // Any status other than 2 refetches; with status 2 the current exitView is kept unchanged.
        if (status != 2) {
            requestExitViewInfo();
        }
    }

    @Override
    public void onInitializedSession() {
        // A dialog shown before the next successful fetch receives "{}" as its JSON.
        exitView = new JSONObject();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onCreatedSession() {
        // Reports only when isNewVersion finds a stored version that differs from VERSION.
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            ExitLog.sendNewVersion("Exit", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * Compares the stored version with VERSION and stores VERSION on a mismatch, so it returns
     * true once per version change and false on later calls. equals is called on the stored value,
     * so getVersion must not return null here.
     */
    boolean isNewVersion(Context context) {
        final String version = ExitDataManager.getVersion(context);
        if(!version.equals(VERSION)) {
            ExitDataManager.setVersion(context, VERSION);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setLocation(int location, int extra) {
        // extra is ignored.
        EXIT = location;
    }

    @Override
    public void onResume() {
        // Forwarded only while the dialog is on screen.
        if(exitDialog != null && exitDialog.isShowing())
            exitDialog.onResume();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Dismisses whether or not the dialog is showing.
        if(exitDialog != null)
            exitDialog.dismiss();
    }

    @Override
    public void show(int type, final UIView.UIViewListener listener) {
        // type is ignored; the same click handling serves every type.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With a listener, the dialog is dismissed first and the caller decides what
                    // happens next.
                    close();

                    listener.onClosed();
                } else {

                    // getActivity is used without a null check, so an activity must be current
                    // when the user clicks.
                    Activity activity = ActivityManager.getInstance().getActivity();
                    Log.v(TAG, "isExitViewProcessKill : " + isExitViewProcessKill);
                    if(!isExitViewProcessKill){
                        activity.finish();
                    } else {
                        // home key
                        Intent goHome = new Intent(Intent.ACTION_MAIN);
                        goHome.addCategory( Intent.CATEGORY_HOME );
                        goHome.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        // Home is started on the UI thread, and the kill runs on a separate thread
                        // so the click handler returns first.
                        activity.startActivity(goHome);
                        // 게임 프로세스 죽이기
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The 300 ms pause gives startActivity time to go through
                                    // before killProcess ends this process; an interrupt only cuts
                                    // the wait short.
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Process.killProcess(Process.myPid());
                            }
                        }).start();
                    }
                }
            }
        };

        showExit(onClickListener);
    }

    @Override
    public void close() {
        // close() before any show() finds the field null, so it logs and returns.
        if(exitDialog == null) {
            Log.e(TAG, "exitDialog is null");
            return;
        }
        if(exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(exitDialog != null && exitDialog.isShowing()) {
            exitDialog.onConfigurationChanged();
        }
    }

    /**
     * Reads the activity and gameInfoUrl on the calling thread, then creates and shows the dialog
     * on the UI thread, as Android views require.
     */
    private void showExit(final View.OnClickListener onClickListener) {
        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        final String gameInfoUrl = session.getUrl("gameInfoUrl");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // add cookie
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                // The common session cookies are set before the dialog is created and shown.
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                // exitView is serialized now, so the dialog reflects the last fetch at the moment
                // of showing and not any later update. The field is overwritten on each call.
                exitDialog = new ExitDialog(activity, onClickListener, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, exitView.toString(), gameInfoUrl);
                exitDialog.show();
            }
        });
    }

    /**
     * Requests exit view info from the session's marblePopUrl with the player ID. Only a
     * successful result is handled; on failure exitView keeps its previous value.
     */
    private void requestExitViewInfo() {
        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, final String response) {
                if (true == result.isSuccess()) {
                    // Parsing and the image download run on a background thread: the shared pool
                    // if it exists, otherwise a new thread.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // exitView is assigned before "game" is read. A response whose
                                // exitView lacks "game" therefore still replaces it, and the
                                // JSONException only skips the image download.
                                exitView = jsonObject.getJSONObject("exitView");
                                String imgUrl = exitView.getJSONObject("game").optString("imgUrl");
                                // The boolean result is not used by this caller.
                                saveBitmapFromUrl(imgUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    ThreadPoolExecutor threadPoolExecutor = ThreadPoolManager.getInstance().getThreadPool();
                    if (threadPoolExecutor == null) {
                        Thread thread = new Thread(runnable);
                        thread.start();
                    } else {
                        threadPoolExecutor.execute(runnable);
                    }
                }
            }
        };

        SessionImpl session = SessionImpl.getInstance();
        ExitNetwork.requestExitViewInfo(ActivityManager.getInstance().getApplicationContext(),
                session.getUrl("marblePopUrl"),
                session.getPlayerID(),
                listener);
    }

    /**
     * Caches the image under the last segment of its URL path in getFilesDir. Returns true if the
     * file was already cached or was just downloaded.
     */
    private boolean saveBitmapFromUrl(String imageUrl) {
        Context aContext = ActivityManager.getInstance().getApplicationContext();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("preLoading UiView imageUrl\n");
        stringBuffer.append(imageUrl).append("\n");

        String[] strArray = imageUrl.split("/");
        // For example, ".../a/b/pic.png" gives "pic.png" and the temp name "pic.pngtemp".
        // String.split drops trailing empty strings, so a URL ending in "/" yields the segment
        // before it.
        String fileName = strArray[strArray.length - 1];

        String tempFileName = fileName + "temp";

        final File file = new File(aContext.getFilesDir(), fileName);
        final File tempFile = new File(aContext.getFilesDir(), tempFileName);

        // Caching is by file name only: once the file exists, a changed image under the same name
        // is not fetched again.
        if (file.exists()) {
            stringBuffer.append("preLoading UiView image is already cached\n");
            stringBuffer.append("preLoading UiView End");
            Log.v(TAG, stringBuffer.toString());
            return true;
        } else {
            boolean saveBitmapFileResult = saveBitmapToFile(imageUrl, file, tempFile);
            if (true == saveBitmapFileResult) {
                stringBuffer.append("preLoading webViewPopUp image cache completed\n");
                Log.v(TAG, stringBuffer.toString());
                return true;
            } else {
                // On failure, any file at the final name is deleted so the next call tries the
                // download again.
                if (file.exists()) {
                    file.delete();
                }
                Log.v(TAG, stringBuffer.toString());
                return false;
            }
        }
    }

    /**
     * Downloads into tempFile and then renames it over originalFile, so the final name only ever
     * appears after a full copy. Streams are closed whether or not an IOException occurs.
     */
    private boolean saveBitmapToFile(String url, File originalFile, File tempFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL u = new URL(url);
            inputStream = u.openStream();

            outputStream = new FileOutputStream(tempFile);
            // Copies the stream in 2048-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[2048];
            int length = 0;

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            // Both streams are closed before the rename. The finally block closes them again,
            // which has no effect on streams that are already closed.
            inputStream.close();
            outputStream.close();

            if (tempFile != null) {
                if (tempFile.canRead() && tempFile.renameTo(originalFile)) {
                    tempFile.delete();
                }
            }

            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
