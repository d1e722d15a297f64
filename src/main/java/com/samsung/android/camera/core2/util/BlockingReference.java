package com.samsung.android.camera.core2.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * reference which blocks caller till calling {@link BlockingReference#set}
 */
public class BlockingReference<T> {
    private static final CLog.Tag TAG = new CLog.Tag("BlockingReference");

    /**
     * Fair lock: waiting threads acquire it in arrival order.
     */
    private final ReentrantLock mLock = new ReentrantLock(true);
    private final Condition mCondition = mLock.newCondition();

    /**
     * Volatile, so get and getNow can read it without the lock on the fast path.
     */
    private volatile T mRefer;

    /**
     * @return non-null reference or null when interrupted occurred during await
     */
    public T get() {
        final T refer = mRefer;
        if (refer != null) {
            return refer;
        }

        mLock.lock();
        try {
            // This is a loop because a wakeup can be spurious, or a set(null) can follow the
            // signal before this thread holds the lock.
            while (mRefer == null) {
                mCondition.await();
            }
            return mRefer;
        } catch (InterruptedException e) {
            CLog.e(TAG, "get is failed : " + e);
            return null;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Same as {@link #get}, however it waits at most the specified timeout.
     *
     * @return reference, or null if interrupted occurred during await
     * @throws TimeoutException if the waiting time elapsed
     */
    public T get(long timeout, TimeUnit unit) throws TimeoutException {
        final T refer = mRefer;
        if (refer != null) {
            return refer;
        }

        mLock.lock();
        try {
            // Re-checks mRefer under the lock and waits for the remaining time until it is
            // non-null, because a wakeup can be spurious or a set(null) can follow the signal.
            long nanos = unit.toNanos(timeout);
            while (mRefer == null) {
                if (nanos <= 0L) {
                    throw new TimeoutException(String.format(Locale.UK,
                            "get reference is failed : waiting time(%d %s) elapsed", timeout, unit.toString().toLowerCase(Locale.UK)));
                }
                nanos = mCondition.awaitNanos(nanos);
            }
            return mRefer;
        } catch (InterruptedException e) {
            CLog.e(TAG, "get is failed : " + e);
            return null;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * @return reference, possibly NULL
     */
    public T getNow() {
        return mRefer;
    }

    /**
     * if reference is previous null and now non-null, signal to working threads
     *
     * @param refer may be null to reset the reference
     */
    public void set(T refer) {
        mLock.lock();
        try {
            // Signals only on a change from null to non-null. Setting null resets the value, so
            // later get calls block again.
            if (mRefer == null && refer != null) {
                mCondition.signalAll();
            }
            mRefer = refer;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "BlockingReference - refer(%s)", mRefer);
    }
}
