/*
 * Wraps an ExecutorService, passing task submission and the shutdown query straight through and
 * adding a shutdown that escalates to shutdownNow.
 */
package com.samsung.android.camera.core2.util;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceEx {
    private final ExecutorService mThreadPool;

    public ExecutorServiceEx(ExecutorService threadPool) {
        mThreadPool = threadPool;
    }

    public boolean isShutdown() {
        return mThreadPool.isShutdown();
    }

    /**
     * A pool that has already terminated is left alone. Otherwise new tasks are refused and
     * running tasks get up to timeoutSeconds to finish. If they don't, or the waiting thread is
     * interrupted, shutdownNow is called and the event is logged under the caller's tag.
     */
    public void shutdownSafely(CLog.Tag tag, long timeoutSeconds) {
        if (!mThreadPool.isTerminated()) {
            try {
                mThreadPool.shutdown();
                if (!mThreadPool.awaitTermination(timeoutSeconds, TimeUnit.SECONDS)) {
                    CLog.e(tag, String.format(Locale.UK,
                            "release - ThreadPool can't be terminated in %d seconds, try to shutdown forcefully",
                            timeoutSeconds));
                    mThreadPool.shutdownNow();
                }
            } catch (InterruptedException e) {
                CLog.e(tag, "release - getting interrupt during wait for shutdown ThreadPool, try to shutdown forcefully");
                mThreadPool.shutdownNow();
            }
        }
    }

    public Future<?> submit(Runnable runnable) {
        return mThreadPool.submit(runnable);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return mThreadPool.submit(task);
    }
}
