/*
 * Exposes the core Downloader to Unity. The constructor creates the core, registers itself as its
 * listener and runs onCreate, so UnityPlayer.currentActivity must be set when the object is built.
 * Lifecycle and download calls are forwarded with the current activity. Each Listener event
 * becomes a UnitySendMessage to the game object named by setCallback, with the payload fields
 * joined by "|".
 */
package com.zalvovan.util.downloader.plugin.unity;

import com.unity3d.player.UnityPlayer;

public class Downloader implements com.zalvovan.util.downloader.Downloader.Listener {
    /**
     * Set by setCallback and read for every message, so events go to the most recently named
     * object.
     */
    private String objectName;
    private com.zalvovan.util.downloader.Downloader downloader = null;

    public Downloader() {
        this.downloader = new com.zalvovan.util.downloader.Downloader();
        this.downloader.setListener(this);
        // Gets the DownloadManager now; addDownload depends on it.
        this.onCreate();
    }

    public void onCreate() {
        this.downloader.onCreate(UnityPlayer.currentActivity);
    }

    public void onResume() {
        this.downloader.onResume(UnityPlayer.currentActivity);
    }

    public void onPause() {
        this.downloader.onPause(UnityPlayer.currentActivity);
    }

    public void setCallback(String objectName) {
        this.objectName = objectName;
    }

    public void setDownloadDirectory(String directory) {
        this.downloader.setDownloadDirectory(directory);
    }

    public void setCheckTerm(long millisecond) {
        this.downloader.setCheckTerm(millisecond);
    }

    public long addDownload(String urlString, String title, String description) {
        return this.downloader.addDownload(
                UnityPlayer.currentActivity, urlString, title, description
        );
    }

    public void cancelDownload(long downloadId) {
        this.downloader.cancelDownload(downloadId);
    }

    @Override
    public void onDownloading(long id, String title, long downloadedBytes, long totalBytes) {
        // Example: id 7, title "map", 40 of 100 bytes gives "7|map|40|100".
        UnityPlayer.UnitySendMessage(this.objectName, "OnDownloading",
                id + "|" + title + "|" + downloadedBytes + "|" + totalBytes);
    }

    @Override
    public void onDownloaded(long id, String title) {
        // Payload is id and title, for example "7|map".
        UnityPlayer.UnitySendMessage(this.objectName, "OnDownloaded", id + "|" + title);
    }

    @Override
    public void onDownloadFailed(long id, String title) {
        UnityPlayer.UnitySendMessage(this.objectName, "OnDownloadFailed", id + "|" + title);
    }

    @Override
    public void onAllDownloading(long downloadedBytes, long totalBytes) {
        // Combined totals only, for example "140|200".
        UnityPlayer.UnitySendMessage(this.objectName, "OnAllDownloading",
                downloadedBytes + "|" + totalBytes);
    }

    @Override
    public void onAllDownloaded() {
        // Sends an empty payload; the event itself is the signal.
        UnityPlayer.UnitySendMessage(this.objectName, "OnAllDownloaded", "");
    }
}
