package com.zalvovan.util.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private Activity activity;
    private com.zalvovan.util.downloader.plugin.unity.Downloader unity;
    private ShadowDownloadManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        unity = new com.zalvovan.util.downloader.plugin.unity.Downloader();
        unity.setCallback("Game");
        unity.setCheckTerm(5);
        unity.onResume();
        manager = shadowOf((DownloadManager) activity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @After
    public void tearDown() {
        // Each download's polling thread ends once its download has completed or is gone: none may
        // send to the next test's game object.
        SdkTestSupport.await(DownloaderTest::pollingEnded);
    }

    private static boolean pollingEnded() {
        return Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains(Downloader.class.getName() + "$"));
    }

    /**
     * Waits until the messages sent so far ("method:message") end with the given ones: the polling
     * thread may report the download before the test has set its state.
     */
    private void waitFor(String... last) {
        List<String> tail = Arrays.asList(last);
        SdkTestSupport.await(() -> {
            List<String> list = new ArrayList<String>();
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages)
                    list.add(m[1] + ":" + m[2]);
            }
            return list.size() >= tail.size() && list.subList(list.size() - tail.size(), list.size()).equals(tail);
        });
    }

    @Test
    public void downloadReportsProgressThenCompletion() throws Exception {
        long id = unity.addDownload("http://127.0.0.1/files/pack.zip", "pack", "the pack");
        DownloadManager.Request request = manager.getRequest(id);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/pack.zip"));
        shadowOf(request).setTotalSize(1024);
        shadowOf(request).setBytesSoFar(512);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        waitFor("OnDownloading:" + id + "|pack|512|1024", "OnAllDownloading:512|1024");
        shadowOf(request).setBytesSoFar(1024);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor("OnDownloaded:" + id + "|pack", "OnAllDownloading:1024|1024", "OnAllDownloaded:");
    }

    @Test
    public void failedDownloadIsReportedAndCancelRemovesIt() throws Exception {
        long id = unity.addDownload("http://127.0.0.1/pack2.zip", "pack2", "");
        shadowOf(manager.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        waitFor("OnDownloadFailed:" + id + "|pack2", "OnAllDownloading:0|0", "OnAllDownloaded:");
        // the failure ends its polling, with no cancel
        SdkTestSupport.await(DownloaderTest::pollingEnded);
        unity.cancelDownload(id);
        assertEquals(0, manager.getRequestCount());
        // the cancelled download is not polled again when the game comes back
        unity.onPause();
        unity.onResume();

        // a cancelled download leaves the totals: the other one completing completes them all
        long cancelled = unity.addDownload("http://127.0.0.1/big.zip", "big", "");
        shadowOf(manager.getRequest(cancelled)).setTotalSize(5000);
        shadowOf(manager.getRequest(cancelled)).setBytesSoFar(100);
        shadowOf(manager.getRequest(cancelled)).setStatus(DownloadManager.STATUS_RUNNING);
        waitFor("OnAllDownloading:100|5000");
        long kept = unity.addDownload("http://127.0.0.1/small.zip", "small", "");
        unity.cancelDownload(cancelled);
        shadowOf(manager.getRequest(kept)).setTotalSize(300);
        shadowOf(manager.getRequest(kept)).setBytesSoFar(300);
        shadowOf(manager.getRequest(kept)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor("OnDownloaded:" + kept + "|small", "OnAllDownloading:300|300", "OnAllDownloaded:");
    }

    @Test
    public void downloadsThatEndWhileInTheBackgroundAreReportedOnResume() throws Exception {
        long first = unity.addDownload("http://127.0.0.1/a.zip", "a", "");
        long second = unity.addDownload("http://127.0.0.1/b.zip", "b", "");
        unity.onPause();
        shadowOf(manager.getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(manager.getRequest(second)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        SdkTestSupport.await(DownloaderTest::pollingEnded);
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.messages.clear();
        unity.onResume();
        List<String> sent = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages)
            sent.add(m[1] + ":" + m[2]);
        assertTrue(sent.contains("OnDownloaded:" + first + "|a"));
        assertTrue(sent.contains("OnDownloaded:" + second + "|b"));
    }
}
