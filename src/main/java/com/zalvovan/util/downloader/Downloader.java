/*
 * Queues files with Android's DownloadManager and reports per-download and combined progress to a
 * Listener on the UI thread. addDownload enqueues a request and starts one polling thread per
 * download; that thread calls checkDownload every checkTerm milliseconds until the download
 * succeeds, fails or disappears. checkDownload also records per-id byte counts in two maps guarded
 * by this object's monitor and sums them for the combined callback. onCreate must run first: it
 * gets the DownloadManager and creates the receiver that onResume registers and onPause
 * unregisters.
 */
package com.zalvovan.util.downloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Downloader {
    public interface Listener {
        void onDownloading(long id, String title, long downloadedBytes, long totalBytes);
        void onDownloaded(long id, String title);
        void onDownloadFailed(long id, String title);
        void onAllDownloading(long downloadedBytes, long totalBytes);
        void onAllDownloaded();
    }

    private Listener listener = null;
    private String downloadDirectory = null;
    /**
     * Poll interval in milliseconds; the polling loop reads it before every sleep.
     */
    private long checkTerm = 1000;
    private DownloadManager downloadManager = null;
    private BroadcastReceiver completeReceiver = null;
    /**
     * Latest bytes downloaded for each id. Together with totalAllBytes it is summed under
     * synchronized(this) to produce onAllDownloading.
     */
    private Map<Long, Long> totalDownloadedBytes = new HashMap<Long, Long>();
    private Map<Long, Long> totalAllBytes = new HashMap<Long, Long>();
    /**
     * Ids that onResume polls again; each key and its value are the same id.
     */
    private Map<Long, Long> downloadIds = new HashMap<Long, Long>();
    /**
     * True after onCreate or onResume and false after onPause. While false, finished ids stay in
     * downloadIds and the totals are kept, so the next onResume polls them again and delivers
     * their results again.
     */
    private boolean foreground = false;

    public void onCreate(Activity activity) {
        // Set before the null check, so a null activity still marks foreground but leaves
        // downloadManager null.
        this.foreground = true;
        if (activity == null) {
            return;
        }

        // The body is empty; the object only gives onResume and onPause a receiver to register and
        // unregister.
        this.completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        this.downloadManager = (DownloadManager)activity.getApplicationContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        this.setDownloadDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void onResume(Activity activity) {
        this.foreground = true;
        if (activity == null) {
            return;
        }

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.getApplicationContext().registerReceiver(this.completeReceiver, filter);

        // When onResume runs on the UI thread, runOnUiThread executes the posted actions at once,
        // and those can remove ids from downloadIds; iterating over a copy keeps the loop from
        // changing the set it walks.
        for (Long downloadId : new ArrayList<Long>(this.downloadIds.keySet())) {
            this.checkDownload(activity, downloadId);
        }
    }

    public void onPause(Activity activity) {
        this.foreground = false;
        if (activity == null) {
            return;
        }

        // Must pair with the registration in onResume.
        activity.getApplicationContext().unregisterReceiver(this.completeReceiver);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDownloadDirectory(String directory) {
        this.downloadDirectory = directory;
    }

    public void setCheckTerm(long millisecond) {
        this.checkTerm = millisecond;
    }

    public long addDownload(final Activity activity, String urlString, String title, String description) {
        Uri urlUri = Uri.parse(urlString);
        List<String> pathSegments = urlUri.getPathSegments();

        DownloadManager.Request request = new DownloadManager.Request(urlUri);
        request.setTitle(title);
        request.setDescription(description);
        request.setDestinationInExternalFilesDir(
                activity, this.downloadDirectory, pathSegments.get(pathSegments.size() - 1)
        );

        try {
            Log.v("Downloader.addDownload",
                    activity.getExternalFilesDir(this.downloadDirectory).getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        final long downloadId = this.downloadManager.enqueue(request);
        // Recorded so that onResume polls this download again.
        downloadIds.put(downloadId, downloadId);

        // Loops until checkDownload reports success or failure, sleeping checkTerm between polls. An
        // interrupt is logged and does not end the loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDownloaded = false;

                while (!isDownloaded) {
                    isDownloaded = checkDownload(activity, downloadId);

                    try {
                        Thread.sleep(checkTerm);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        return downloadId;
    }

    /**
     * Asks DownloadManager to remove the download and drops it from the totals and the resume
     * polling.
     */
    public void cancelDownload(long downloadId) {
        this.downloadManager.remove(downloadId);
        this.downloadIds.remove(downloadId);
        synchronized (this) {
            this.totalDownloadedBytes.remove(downloadId);
            this.totalAllBytes.remove(downloadId);
        }
    }

    /**
     * Called from the polling thread, or from onResume on the caller's thread. Returns true for
     * STATUS_SUCCESSFUL, STATUS_FAILED, and for a download that is gone (cancelled), which ends its
     * polling. All outcomes are posted to the UI thread.
     */
    private boolean checkDownload(final Activity activity, final long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);

        Cursor cursor = this.downloadManager.query(query);
        // No row means DownloadManager no longer knows the id, for example after cancelDownload;
        // returning true ends polling without any callback.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        final long bytesDownloaded = cursor
                .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        final long bytesTotal = cursor
                .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        final String title = cursor
                .getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
        final int status = cursor
                .getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        cursor.close();

        final boolean isDownloaded;
        if (status == DownloadManager.STATUS_FAILED) {
            isDownloaded = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (foreground) {
                        downloadIds.remove(id);
                    }
                    listener.onDownloadFailed(id, title);
                }
            });
        } else {
            // Any other status, such as pending, running or paused, is reported as progress.
            isDownloaded = (status == DownloadManager.STATUS_SUCCESSFUL);
            final boolean downloadedUsingInThread = isDownloaded;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadedUsingInThread) {
                        if (foreground) {
                            downloadIds.remove(id);
                        }
                        listener.onDownloaded(id, title);
                    } else {
                        listener.onDownloading(id, title, bytesDownloaded, bytesTotal);
                    }
                }
            });
        }

        // Example: A at 40 of 100 bytes and B at 100 of 100 give onAllDownloading(140, 200); once
        // A reaches 100, the sums match and onAllDownloaded follows.
        long totalDownloadedBytes = 0;
        long totalAllBytes = 0;
        synchronized (this) {
            if (status == DownloadManager.STATUS_FAILED) {
                this.totalDownloadedBytes.remove(id);
                this.totalAllBytes.remove(id);
            } else {
                this.totalDownloadedBytes.put(id, bytesDownloaded);
                this.totalAllBytes.put(id, bytesTotal);
            }

            for (Long value : this.totalDownloadedBytes.values()) {
                totalDownloadedBytes += value;
            }

            for (Long value : this.totalAllBytes.values()) {
                totalAllBytes += value;
            }
        }

        final long ttd = totalDownloadedBytes;
        final long tad = totalAllBytes;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Downloader.this.listener.onAllDownloading(ttd, tad);

                // Also true at 0 == 0, for example when a failure has emptied both maps. Clearing
                // restarts the totals, and downloads still being polled re-add their entries on
                // their next check.
                if (ttd == tad) {
                    if (foreground) {
                        synchronized (Downloader.this) {
                            Downloader.this.totalDownloadedBytes.clear();
                            Downloader.this.totalAllBytes.clear();
                        }
                    }
                    Downloader.this.listener.onAllDownloaded();
                }
            }
        });

        // True stops this download's polling thread.
        return isDownloaded;
    }
}
