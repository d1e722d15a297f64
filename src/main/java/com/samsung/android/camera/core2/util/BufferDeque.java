package com.samsung.android.camera.core2.util;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A fixed number of slots, each holding an ImageBuffer of bufferSize bytes, that frames are copied
 * into. addLast* fills a free slot and queues it; remove* hands a filled slot to the caller, who
 * gives it back with releaseBuffer. When every slot is taken, the oldest queued frame is dropped
 * for the new one. A handed out buffer is left at the end of its data, so its position is the
 * number of bytes the frame took.
 */
public class BufferDeque {
    private static final CLog.Tag TAG = new CLog.Tag("BufferDeque");

    protected final ReentrantLock mLock = new ReentrantLock();
    /**
     * Signalled whenever a slot becomes free.
     */
    protected final Condition mFreeSlotCondition = mLock.newCondition();
    private final Deque<BufferSlot> mFreeSlots = new ArrayDeque<>();
    private final Deque<BufferSlot> mFilledSlots = new ArrayDeque<>();
    private final int mBufferSize;
    protected boolean mClosed;

    public BufferDeque(int slotCount, int bufferSize) {
        ConditionChecker.checkPositive(slotCount, "slotCount");
        mBufferSize = bufferSize;
        for (int i = 0; i < slotCount; i++) {
            mFreeSlots.add(new BufferSlot());
        }
    }

    public void addLastBuffer(Image image, TotalCaptureResult totalCaptureResult) {
        mLock.lock();
        try {
            BufferSlot slot = takeSlotForAdd();
            slot.getBufferForWrite().putAndUpdateImageInfo(image, totalCaptureResult);
            mFilledSlots.addLast(slot);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The capture result is taken from the buffer's own image info; the second argument is
     * ignored.
     */
    public void addLastBuffer(ImageBuffer imageBuffer, TotalCaptureResult totalCaptureResult) {
        mLock.lock();
        try {
            BufferSlot slot = takeSlotForAdd();
            imageBuffer.rewind();
            slot.getBufferForWrite().putAndUpdateImageInfo(imageBuffer);
            imageBuffer.rewind();
            mFilledSlots.addLast(slot);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The oldest queued frame.
     */
    public BufferSlot removeFirstBuffer() {
        mLock.lock();
        try {
            checkNotClosed();
            if (mFilledSlots.isEmpty()) {
                throw new InvalidOperationException("no buffer is queued");
            }
            return mFilledSlots.removeFirst();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The newest queued frame; the older ones are dropped.
     */
    public BufferSlot removeLastBufferAndClear() {
        mLock.lock();
        try {
            checkNotClosed();
            if (mFilledSlots.isEmpty()) {
                throw new InvalidOperationException("no buffer is queued");
            }
            BufferSlot slot = mFilledSlots.removeLast();
            clear();
            return slot;
        } finally {
            mLock.unlock();
        }
    }

    public void releaseBuffer(BufferSlot slot) {
        mLock.lock();
        try {
            if (mClosed) {
                slot.free();
            } else {
                mFreeSlots.addLast(slot);
                mFreeSlotCondition.signalAll();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Drops every queued frame.
     */
    public void clear() {
        mLock.lock();
        try {
            mFreeSlots.addAll(mFilledSlots);
            mFilledSlots.clear();
            mFreeSlotCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Frees the memory of every slot not lent out; a lent slot is freed when it is released.
     */
    public void close() {
        mLock.lock();
        try {
            mClosed = true;
            mFilledSlots.forEach(BufferSlot::free);
            mFreeSlots.forEach(BufferSlot::free);
            mFilledSlots.clear();
            mFreeSlots.clear();
            mFreeSlotCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Called with the lock held: a free slot, else the oldest queued one.
     */
    protected BufferSlot takeSlotForAdd() {
        checkNotClosed();
        if (!mFreeSlots.isEmpty()) {
            return mFreeSlots.removeFirst();
        }
        if (!mFilledSlots.isEmpty()) {
            CLog.v(TAG, "addLastBuffer - drop the oldest buffer");
            return mFilledSlots.removeFirst();
        }
        throw new InvalidOperationException("every buffer is in use");
    }

    protected boolean hasFreeSlot() {
        return !mFreeSlots.isEmpty();
    }

    protected void checkNotClosed() {
        if (mClosed) {
            throw new InvalidOperationException("BufferDeque is closed");
        }
    }

    public class BufferSlot {
        private ImageBuffer mBuffer;

        public ImageBuffer getBuffer() {
            return mBuffer;
        }

        private ImageBuffer getBufferForWrite() {
            if (mBuffer == null) {
                mBuffer = ImageBuffer.allocate(mBufferSize);
            }
            mBuffer.clear();
            return mBuffer;
        }

        private void free() {
            if (mBuffer != null) {
                mBuffer.release();
                mBuffer = null;
            }
        }
    }
}
