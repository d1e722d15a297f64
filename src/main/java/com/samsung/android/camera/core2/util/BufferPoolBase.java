package com.samsung.android.camera.core2.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Lends buffers of at least a requested size and takes them back for reuse. A returned buffer
 * stays in the pool; a new one is allocated only while the device has memory for the pool
 * (MemoryUtils.isBufferPoolAvailable) and fewer than requestItemCount buffers are lent.
 */
public abstract class BufferPoolBase<T extends DirectBuffer> {
    /**
     * Reported to getBuffer's callback when all requestItemCount buffers are lent.
     */
    private static final int FAIL_INFO_NO_ITEM = 1;
    /**
     * Reported to getBuffer's callback when the device has no memory for another buffer.
     */
    private static final int FAIL_INFO_NO_MEMORY = 2;

    private final ActivityManager mActivityManager;
    private final int mRequestItemCount;
    private final List<T> mFreeBuffers = new ArrayList<>();
    private final List<T> mRentBuffers = new ArrayList<>();

    protected BufferPoolBase(Context context) {
        this(context, Integer.MAX_VALUE);
    }

    protected BufferPoolBase(Context context, int requestItemCount) {
        mActivityManager = context.getSystemService(ActivityManager.class);
        mRequestItemCount = requestItemCount;
    }

    public abstract T allocBuffer(int bufferSize);

    public abstract void releaseBuffer(T buffer);

    public abstract CLog.Tag getTag();

    /**
     * A rewound buffer of at least bufferSize bytes, or null when none can be lent; then
     * failCallback (if any) gets FAIL_INFO_NO_ITEM or FAIL_INFO_NO_MEMORY.
     */
    public synchronized T getBuffer(int bufferSize, Consumer<Integer> failCallback) {
        T buffer = mFreeBuffers.stream().filter(free -> free.capacity() >= bufferSize).findFirst().orElse(null);
        if (buffer != null) {
            mFreeBuffers.remove(buffer);
        } else if (mRentBuffers.size() >= mRequestItemCount) {
            CLog.w(getTag(), "getBuffer - all %d buffers are lent", mRequestItemCount);
            return fail(failCallback, FAIL_INFO_NO_ITEM);
        } else {
            // Free buffers too small for this request give their memory back first.
            mFreeBuffers.forEach(this::releaseBuffer);
            mFreeBuffers.clear();
            long poolSize = mRentBuffers.stream().mapToLong(DirectBuffer::capacity).sum() + bufferSize;
            if (!MemoryUtils.isBufferPoolAvailable(mActivityManager, poolSize)) {
                return fail(failCallback, FAIL_INFO_NO_MEMORY);
            }
            buffer = allocBuffer(bufferSize);
        }
        buffer.clear();
        mRentBuffers.add(buffer);
        CLog.i(getTag(), "getBuffer - size %d, lent %d", bufferSize, mRentBuffers.size());
        return buffer;
    }

    /**
     * Takes back a buffer from getBuffer for the next request; others are ignored.
     */
    public synchronized void returnBuffer(T buffer) {
        if (mRentBuffers.remove(buffer)) {
            mFreeBuffers.add(buffer);
        } else {
            CLog.w(getTag(), "returnBuffer - %s is not lent by this pool", buffer);
        }
    }

    private T fail(Consumer<Integer> failCallback, int failInfo) {
        if (failCallback != null) {
            failCallback.accept(failInfo);
        }
        return null;
    }
}
