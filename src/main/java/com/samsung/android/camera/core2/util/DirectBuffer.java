/*
 * Wraps a direct ByteBuffer, either allocated on the native heap through the JNI library or
 * supplied by the caller, and tracks whether this instance may free it. Only instances with
 * mNeedRelease set free native memory in release. duplicate and slice produce non-owning views
 * that point back at their source through mWrapBuffer, so isReleased can report the source's
 * state. rentByteBuffer and returnByteBuffer count loans of the raw buffer, and release refuses to
 * free while loans are outstanding.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Optional;

public class DirectBuffer extends BufferBase {
    private static final CLog.Tag TAG = new CLog.Tag("DirectBuffer");

    private static final DynamicLibraryLoader LIBRARY_LOADER = new DynamicLibraryLoader("directbuffer-jni");
    /**
     * Source of a view made by duplicate or slice; null for a buffer that owns its memory, or for
     * a view taken from a buffer that neither owns memory nor is a view.
     */
    protected final DirectBuffer mWrapBuffer;
    protected final boolean mNeedRelease;
    private boolean mIsReleased;
    /**
     * Number of rentByteBuffer calls not yet matched by returnByteBuffer.
     */
    private int mRentByteBufferCount;

    static {
        // Loading begins when the class initializes; each constructor also calls load() before the
        // instance can reach a native method.
        LIBRARY_LOADER.loadAsync();
    }

    public static DirectBuffer wrap(ByteBuffer byteBuffer, boolean needRelease) {
        // The duplicate shares the caller's memory but has its own position and limit, so later
        // moves on either side do not affect the other.
        return new DirectBuffer(byteBuffer.duplicate(), null, needRelease);
    }

    public static DirectBuffer wrap(ByteBuffer byteBuffer, int offset, int length, boolean needRelease) {
        int backupLimit = byteBuffer.limit();
        int backupPos = byteBuffer.position();

        ((Buffer) byteBuffer).limit(offset + length).position(offset);
        DirectBuffer buffer = new DirectBuffer(byteBuffer.slice(), null, needRelease);

        //restore original buffer information
        ((Buffer) byteBuffer).limit(backupLimit).position(backupPos);
        return buffer;
    }

    public DirectBuffer(ByteBuffer byteBuffer, DirectBuffer wrapBuffer, boolean needRelease) {
        super(byteBuffer);
        if (!byteBuffer.isDirect()) {
            throw new IllegalArgumentException("allocate fail - byteBuffer is not direct");
        }

        Optional.ofNullable(LIBRARY_LOADER).ifPresent((loader) -> loader.load());
        mWrapBuffer = wrapBuffer;
        mNeedRelease = needRelease;
    }

    public static DirectBuffer allocate(int capacity) {
        // Rejects zero and negative sizes before the native call; the result owns its memory, so
        // release frees it.
        ConditionChecker.checkPositive(capacity, "capacity");

        return new DirectBuffer(nativeAllocateNativeHeap(capacity), null, true);
    }

    public static native ByteBuffer nativeAllocateNativeHeap(int size);

    private native void nativeReleaseNativeHeap(ByteBuffer byteBuffer);

    /**
     * Wrap buffer for duplicate does not support release feature.
     * Only original buffer can release this resource.
     *
     * @return The new DirectBuffer instance.
     */
    public DirectBuffer duplicate() {
        // The view never owns memory; it records this buffer as its source only when this buffer
        // owns memory or is itself a view, and isReleased on the view then reads that source's
        // flag.
        return new DirectBuffer(
                mByteBuffer.duplicate(),
                (mWrapBuffer == null && !mNeedRelease) ? null : this,
                false);
    }

    public static void copy(DirectBuffer src, DirectBuffer dst) {
        ConditionChecker.checkNotNull(src, "srcBuffer");
        ConditionChecker.checkNotNull(dst, "dstBuffer");

        // Both are rewound so copying starts at position 0 of each, and rewound again afterwards
        // so neither is left at its end.
        src.rewind();
        dst.rewind();

        dst.put(src);

        dst.rewind();
        src.rewind();
    }

    public static DirectBuffer createFrom(DirectBuffer src) {
        ConditionChecker.checkNotNull(src, "buffer");

        DirectBuffer newBuffer = allocate(src.capacity());
        copy(src, newBuffer);

        return newBuffer;
    }

    @Override
    public void finalize() {
        // An owning buffer that is garbage-collected without an explicit release therefore still
        // frees its native memory.
        release();
    }

    public synchronized boolean isReleased() {
        return (mWrapBuffer != null)? mWrapBuffer.mIsReleased:mIsReleased;
    }

    public synchronized void release() {
        // Repeated calls return here, so native memory is freed at most once.
        if (mIsReleased) {
            return;
        }
        mIsReleased = true;

        if (mRentByteBufferCount > 0) {
            throw new InvalidOperationException(
                    String.format(Locale.UK, "can't release native buffer because some rented buffers(count %d) " +
                            "are not returned yet. it will make memory leak!", mRentByteBufferCount));
        }

        if (mNeedRelease) {
            nativeReleaseNativeHeap(mByteBuffer);
        }
    }

    /**
     * Hands out the internal buffer itself, not a copy; each call must be matched by
     * returnByteBuffer with that same instance before release can free memory.
     */
    public synchronized ByteBuffer rentByteBuffer() {
        mRentByteBufferCount++;
        return mByteBuffer;
    }

    public synchronized void returnByteBuffer(ByteBuffer byteBuffer) {
        // The comparison is by identity, so a duplicate or slice of the rented buffer is rejected
        // even when it covers the same memory.
        if (byteBuffer != mByteBuffer) {
            throw new IllegalArgumentException("input byteBuffer isn't equal with original buffer");
        }

        mRentByteBufferCount--;
    }

    /**
     * Wrap buffer for slice does not support release feature.
     * Only original buffer can release this resource.
     */
    public DirectBuffer slice(int offset, int range) {
        // Back up the current position and limit
        int backupLimit = mByteBuffer.limit();
        int backupPos = mByteBuffer.position();

        ((Buffer) mByteBuffer).limit(offset + range).position(offset);
        DirectBuffer buffer = new DirectBuffer(
                mByteBuffer.slice(),
                (mWrapBuffer == null && !mNeedRelease) ? null : this,
                false);

        //restore original buffer information
        ((Buffer) mByteBuffer).limit(backupLimit).position(backupPos);
        return buffer;
    }
}
