package com.zalvovan.util.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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

    private List<String> waitFor(String method) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            List<String> list = new ArrayList<String>();
            boolean found = false;
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    list.add(m[1] + ":" + m[2]);
                    found |= m[1].equals(method);
                }
            }
            if (found) return list;
            Thread.sleep(5);
        }
        throw new AssertionError("no " + method);
    }

    @Test
    public void downloadReportsProgressThenCompletion() throws Exception {
        long id = unity.addDownload("http://127.0.0.1/files/pack.zip", "pack", "the pack");
        DownloadManager.Request request = manager.getRequest(id);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/pack.zip"));
        shadowOf(request).setTotalSize(1024);
        shadowOf(request).setBytesSoFar(512);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        assertTrue(waitFor("OnDownloading").contains("OnDownloading:" + id + "|pack|512|1024"));
        shadowOf(request).setBytesSoFar(1024);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        List<String> sent = waitFor("OnAllDownloaded");
        assertTrue(sent.contains("OnAllDownloading:512|1024"));
        assertTrue(sent.contains("OnDownloaded:" + id + "|pack"));
        assertEquals("OnAllDownloaded:", sent.get(sent.size() - 1));
    }

    @Test
    public void failedDownloadIsReportedAndCancelRemovesIt() throws Exception {
        long id = unity.addDownload("http://127.0.0.1/pack2.zip", "pack2", "");
        shadowOf(manager.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        assertTrue(waitFor("OnDownloadFailed").contains("OnDownloadFailed:" + id + "|pack2"));
        unity.cancelDownload(id);
        assertEquals(0, manager.getRequestCount());
        // the cancelled download is not polled again when the game comes back
        unity.onPause();
        unity.onResume();
    }
}
