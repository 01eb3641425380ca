package net.zalvovan.crash.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a tick to the main thread and dumps all threads when it is not answered within
 * TIMEOUT_MS; one dump per blocked period. interrupt() stops the thread.
 */
class AnrWatchdog extends Thread {
    static final long TIMEOUT_MS = 5000L;

    interface AnrListener {
        void onThreadDump(ThreadDump td);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean answered = true;
    private AnrListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            answered = true;
        }
    };

    AnrWatchdog() {
        super("AnrWatchdog");
        setDaemon(true);
    }

    void setListener(AnrListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            if (answered) {
                answered = false;
                reported = false;
                mainHandler.post(tick);
            }

            try {
                sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }

            if (!answered && !reported && listener != null) {
                reported = true;
                listener.onThreadDump(new ThreadDump());
            }
        }
    }
}
