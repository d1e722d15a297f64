/*
 * Owns a single-thread scheduler. checkTimeout schedules the stored task once after the fixed
 * delay and keeps its future. cancelTimeout cancels the latest future without interrupting a task
 * already running. shutdown stops the scheduler, waiting up to 3000 ms before forcing it. Both
 * scheduling methods synchronize on the instance around mTimeoutFuture.
 */
package com.samsung.android.camera.core2.util;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a timeout task after the expire time unless the timeout is cancelled before.
 */
public class TimeoutExecutor {
    private static final CLog.Tag TAG = new CLog.Tag("TimeoutExecutor");

    private final Runnable mTimeoutTask;
    private final long mExpireTime;
    private final TimeUnit mExpireTimeUnit;

    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Only the most recent schedule is kept. Calling checkTimeout again replaces it, and an
     * earlier pending task can then no longer be cancelled here.
     */
    private ScheduledFuture<?> mTimeoutFuture;

    public TimeoutExecutor(Runnable runnable, long expireTime, TimeUnit timeUnit) {
        ConditionChecker.checkNotNull(runnable, "timeoutTask");
        ConditionChecker.checkNonnegative(expireTime, "expireTime");
        ConditionChecker.checkNotNull(timeUnit, "timeUnit");

        mTimeoutTask = runnable;
        mExpireTime = expireTime;
        mExpireTimeUnit = timeUnit;
    }

    public synchronized boolean cancelTimeout() {
        // Returns false if nothing was scheduled, or if the task already started, finished or was
        // cancelled. cancel(false) lets a running task complete.
        return mTimeoutFuture != null && mTimeoutFuture.cancel(false);
    }

    public synchronized void checkTimeout() {
        try {
            mTimeoutFuture = mExecutorService.schedule(mTimeoutTask, mExpireTime, mExpireTimeUnit);
        } catch (RejectedExecutionException e) {
            CLog.e(TAG, "submitting timeout task is rejected : " + e);
        }
    }

    @Override
    public void finalize() {
        shutdown();
    }

    public void shutdown() {
        // A terminated executor needs no further steps, so repeated calls return at once.
        if (mExecutorService.isTerminated()) return;

        try {
            mExecutorService.shutdown();
            long millis = 3000;
            // A plain shutdown still runs delayed tasks already scheduled. A pending timeout due
            // within 3000 ms can therefore fire during this wait. Otherwise shutdownNow drops it.
            if (!mExecutorService.awaitTermination(millis, TimeUnit.MILLISECONDS)) {
                CLog.e(TAG, "executor service can't be terminated in " + millis + " millis, try to shutdown forcefully");
                mExecutorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and goes straight to the forced shutdown.
            CLog.e(TAG, "getting interrupt during wait for shutdown executor service, try to shutdown forcefully");
            mExecutorService.shutdownNow();
        }
    }
}
