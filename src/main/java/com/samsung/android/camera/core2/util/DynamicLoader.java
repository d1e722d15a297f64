/*
 * Runs a one-time load defined by a subclass's doLoad and lets other threads block until it has
 * finished. load moves the state from NONE to LOADING and runs doLoad on the calling thread. On
 * success it sets LOADED and releases the latch; on failure it returns to NONE so a later call can
 * retry. loadAsync runs load on a new thread, and join waits on the latch with a timeout. State
 * changes and the state checks in load and loadAsync run under the loader's monitor.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class DynamicLoader {
    private static final CLog.Tag TAG = new CLog.Tag("DynamicLoader");
    private static final long DEFAULT_JOIN_WAIT_TIME_MILLIS = 5000; // 5 seconds

    /**
     * Counted down at most once, after the first successful doLoad; from then on every join
     * returns at once.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1); // not reusable
    protected String mName;

    public enum LoadState {
        NONE, LOADING, LOADED
    }

    private long mJoinWaitTimeMillis = DEFAULT_JOIN_WAIT_TIME_MILLIS;
    private LoadState mLoadState = LoadState.NONE;

    public abstract boolean doLoad();

    public DynamicLoader(String name) {
        mName = name;
    }

    /**
     * Throws InvalidOperationException if the latch is not released within mJoinWaitTimeMillis or
     * the wait is interrupted. A failed load never releases the latch, so join then waits the full
     * time, 5000 ms by default.
     */
    public final void join() {
        // Already loaded
        if (mLatch.getCount() < 1) {
            return;
        }

        CLog.i(TAG, "join(%s) E", mName);
        Instant start = Instant.now();
        try {
            try {
                if (!mLatch.await(mJoinWaitTimeMillis, TimeUnit.MILLISECONDS)) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "join(%s) failed - wait time(%d ms) expired", mName, mJoinWaitTimeMillis));
                }
            } catch (InterruptedException e) {
                throw new InvalidOperationException(String.format(Locale.UK, "join(%s) failed - %s", mName, e));
            }
        } finally {
            Duration duration = Duration.between(start, Instant.now());
            CLog.i(TAG, "join(%s) X (%d ms)", mName, duration.toMillis());
        }
    }

    public final void load() {
        CLog.i(TAG, "load(%s) E", mName);
        Instant start = Instant.now();
        try {
            if (setLoadState(LoadState.LOADING)) {
                if (doLoad()) {
                    setLoadState(LoadState.LOADED);
                    mLatch.countDown();
                } else {
                    setLoadState(LoadState.NONE);
                    CLog.e(TAG, "load(%s) failed", mName);
                }
            } else {
                CLog.i(TAG, "load(%s) skipped", mName);
            }
        } finally {
            Duration duration = Duration.between(start, Instant.now());
            CLog.i(TAG, "load(%s) X (%d ms)", mName, duration.toMillis());
        }
    }

    public final void loadAsync() {
        // Early exit when a load is running or done. load re-checks the same condition under the
        // lock in setLoadState, so a thread started by two overlapping calls only logs a skip.
        if (checkLoadState(LoadState.LOADING, LoadState.LOADED)) {
            return;
        }

        new Thread(this::load).start();
    }

    boolean matchesLoadState(LoadState loadState) {
        return loadState == mLoadState;
    }

    private synchronized boolean checkLoadState(LoadState... loadStates) {
        return Arrays.stream(loadStates).anyMatch(this::matchesLoadState);
    }

    /**
     * Returns false only when asked for LOADING while already LOADING or LOADED; that refusal is
     * what makes load skip instead of running doLoad twice. Other states are set unconditionally.
     */
    private synchronized boolean setLoadState(LoadState loadState) {
        // do not start loading again while loading or already loaded
        if (loadState == LoadState.LOADING && checkLoadState(LoadState.LOADING, LoadState.LOADED)) {
            return false;
        }
        mLoadState = loadState;
        return true;
    }

    public final DynamicLoader setJoinWaitTimeMillis(long waitTimeMillis) {
        mJoinWaitTimeMillis = waitTimeMillis;
        return this;
    }
}
