package com.zalvovan.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's pool of background threads (network requests, file work).
 */
public class ThreadPoolManager {
    private static final int POOL_SIZE = 4;

    private final ThreadPoolExecutor threadPool;

    private static class ThreadPoolManagerHolder {
        static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.instance;
    }

    private ThreadPoolManager() {
        threadPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ZalvovanS-pool");
                thread.setDaemon(true);
                return thread;
            }
        });
        threadPool.allowCoreThreadTimeOut(true);
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
