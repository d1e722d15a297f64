/*
 * Copies camera image buffers on a worker pool and hands each copy, or a plain notify object, to
 * one ForwardCallback on a single ForwardThread, in the order forward and notify were called.
 * forwardInternal takes a slot from mBufferDeque, queues an empty ForwardData placeholder and
 * submits a BufferCopyRunnable that fills it and signals the thread. ForwardThread only takes the
 * queue head once it is full, so a copy that finishes early waits behind an earlier one. release
 * closes the deque, pool and thread, and finalize also calls it.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.BlockingBufferDeque;
import com.samsung.android.camera.core2.util.BufferDeque;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * helper class for forwarding plane buffer
 */
public class BufferForwarder {

    private static final CLog.Tag TAG = new CLog.Tag(BufferForwarder.class.getSimpleName());

    /**
     * Fair lock that serializes forward, notify, isReleased and release, so release cannot run in
     * the middle of a forward.
     */
    private final ReentrantLock mLock = new ReentrantLock(true);

    private final BufferDeque mBufferDeque;
    private final ExecutorServiceEx mThreadPool;
    private final ForwardThread mForwardThread;
    private final ForwardDataQueue mForwardDataQueue;
    /**
     * Holds futures only in mode 0; checkForwarderCount prunes finished ones to count the copies
     * still running.
     */
    private final List<Future<?>> mForwarderFutures = new ArrayList<>();
    /**
     * Read by ForwardThread once per item without mLock; while it is null, ready items are polled
     * and dropped.
     */
    private ForwardCallback mForwardCallback;

    /**
     * Set once by release; after that forward and notify log an error and return.
     */
    private boolean mReleased;
    private final int mBufferSize;
    private final int mMaxConcurrentThread;
    private final int mForwardMode;

    public void forward(Image image, TotalCaptureResult captureResult, CamDevice camDevice) {
        forwardInternal(new BufferSlotGetter(image, captureResult), camDevice);
    }

    public void forward(ImageBuffer imageBuffer, CamDevice camDevice) {
        forwardInternal(new BufferSlotGetter(imageBuffer), camDevice);
    }

    @SuppressLint("SwitchIntDef")
    public BufferForwarder(int bufferSize, int maxConcurrentThread, int forwardMode) {
        CLog.v(TAG, "BufferForwarder - bufferSize(%d), maxConcurrentThread(%d), forwardMode(%d)", bufferSize, maxConcurrentThread,
                forwardMode);
        ConditionChecker.checkPositive(bufferSize, "bufferSize");
        ConditionChecker.checkPositive(maxConcurrentThread, "maxConcurrentThread");
        ConditionChecker.checkArrayElementsContainsValue(forwardMode, new Integer[]{0, 1}, "forwardMode");

        mForwardDataQueue = new ForwardDataQueue();
        mMaxConcurrentThread = maxConcurrentThread;
        mBufferSize = bufferSize;
        mForwardMode = forwardMode;
        // mode 1 uses a blocking deque, mode 0 limits the number of running copies instead
        if (forwardMode == 1) {
            // Both deques get maxConcurrentThread + 1 and bufferSize, e.g. 2 threads give 3; the
            // pool below has exactly maxConcurrentThread threads.
            mBufferDeque = new BlockingBufferDeque(maxConcurrentThread + 1, bufferSize);
        } else {
            mBufferDeque = new BufferDeque(maxConcurrentThread + 1, bufferSize);
        }
        mThreadPool = new ExecutorServiceEx(Executors.newFixedThreadPool(maxConcurrentThread));
        mForwardThread = new ForwardThread();
        mForwardThread.start();
    }

    /**
     * Runs entirely under mLock, so concurrent forward calls queue their ForwardData in call
     * order, which is the order ForwardThread delivers them.
     */
    private void forwardInternal(BufferSlotGetter bufferSlotGetter, CamDevice camDevice) {
        mLock.lock();
        try {
            if (mReleased) {
                CLog.e(TAG, "forward fail - already released");
                return;
            }

            // In mode 0 a frame is dropped, not queued, while maxConcurrentThread copies are still
            // running.
            if ((mForwardMode == 0) && !checkForwarderCount()) {
                CLog.w(TAG, "forward(mode %d) skip - over the max concurrent threads %d", mForwardMode, mMaxConcurrentThread);
                return;
            }

            BufferDeque.BufferSlot bufferSlot;
            try {
                bufferSlot = bufferSlotGetter.getBufferSlot();
            } catch (Exception e) {
                CLog.e(TAG, "forward(mode %d) fail - %s", mForwardMode, e);
                return;
            }

            // The placeholder is queued before the copy is submitted, so its place in delivery
            // order is fixed now although the copy finishes later.
            ForwardData forwardData = new ForwardData();
            mForwardDataQueue.add(forwardData);
            Future<?> future;
            try {
                future = mThreadPool.submit(new BufferCopyRunnable(forwardData, bufferSlot, camDevice));
            } catch (Exception e) {
                CLog.e(TAG, "forward(mode %d) fail - %s", mForwardMode, e);
                // Both steps are undone: the unfilled placeholder would otherwise block the queue
                // head forever, and the slot would never return to the deque.
                mForwardDataQueue.remove(forwardData);
                try {
                    mBufferDeque.releaseBuffer(bufferSlot);
                } catch (Exception e1) {
                    CLog.e(TAG, "forward(mode %d) fail - %s", mForwardMode, e1);
                }
                return;
            }

            if (mForwardMode == 0) {
                mForwarderFutures.add(future);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Called under mLock; e.g. with maxConcurrentThread 2, two unfinished futures give false,
     * while one finished and one running leave size 1 and give true.
     */
    private boolean checkForwarderCount() {
        // Remove done submit task.
        mForwarderFutures.removeIf(Future::isDone);
        if (mForwarderFutures.size() < mMaxConcurrentThread) {
            return true;
        }
        return false;
    }

    @Override
    public void finalize() {
        release();
    }

    /**
     * Allows reuse when this buffer size is at least the hint and thread count and mode match,
     * e.g. mBufferSize 4096, hint 3000, 2 threads and mode 0 on both sides gives true.
     */
    public boolean isCompatibleWith(int bufferSizeHint, int maxConcurrentThread, int forwardMode) {
        if (mBufferSize >= bufferSizeHint && mMaxConcurrentThread == maxConcurrentThread && mForwardMode == forwardMode) {
            return true;
        }

        return false;
    }

    public boolean isReleased() {
        mLock.lock();
        try {
            return mReleased;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The item is full from the start, but it is still delivered through onNotify only after every
     * earlier forwarded buffer has been copied or dropped.
     */
    public void notify(Object notifyData) {
        mLock.lock();
        try {
            if (mReleased) {
                CLog.e(TAG, "notify fail - already released");
                return;
            }

            ForwardData forwardData = new ForwardData(notifyData);
            mForwardDataQueue.add(forwardData);
            mForwardThread.signal(false);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * A second call returns at once. Closes the deque, shuts the pool down with a timeout of 3,
     * waits up to 3000 ms for ForwardThread and then drops anything undelivered, all under mLock,
     * so forward and notify block until it ends.
     */
    public void release() {
        mLock.lock();
        try {
            if (mReleased) {
                return;
            }
            CLog.v(TAG, "release");
            mBufferDeque.close();

            mThreadPool.shutdownSafely(TAG, 3L);
            mForwardThread.exitAndJoin(3000);
            mForwardDataQueue.clear();
            mReleased = true;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Not guarded by mLock; a new callback takes effect from the next item ForwardThread polls.
     */
    public void setForwardCallback(ForwardCallback forwardCallback) {
        mForwardCallback = forwardCallback;
    }

    public interface ForwardCallback {

        void onBufferForward(ForwardData forwardData);

        void onNotify(ForwardData forwardData);
    }

    /**
     * usage 0 marks a buffer placeholder filled later by setFullData, usage 1 a notify item that
     * is full from the start; ForwardDataQueue checks isFullData before letting the head out.
     */
    public static class ForwardData {

        public CaptureResult captureResult;
        public CamDevice camDevice;
        public ImgFormat format;
        public ByteBuffer forwardBuffer;
        public long timestamp;
        public Size size;
        public final int usage;
        public Object notifyObject;
        private boolean isFullData;

        public ForwardData() {
            usage = 0;
        }

        public ForwardData(Object notifyObject) {
            usage = 1;
            this.notifyObject = notifyObject;
            isFullData = true;
        }

        public synchronized boolean isFullData() {
            return isFullData;
        }

        /**
         * Called on a pool thread; synchronized with isFullData, so once ForwardThread sees true
         * it also sees every field written here.
         */
        public synchronized void setFullData(ByteBuffer forwardBuffer, Size size, ImgFormat format, long timestamp, CaptureResult captureResult,
                CamDevice camDevice) {
            this.forwardBuffer = forwardBuffer;
            this.size = size;
            this.format = format;
            this.timestamp = timestamp;
            this.captureResult = captureResult;
            this.camDevice = camDevice;
            this.isFullData = true;
        }

        @Override
        public String toString() {
            return "forwardData: " + "(" + "forwardBuffer = " + forwardBuffer + ", size = " + ((size != null) ? size.toString() : "null")
                    + ", format = " + ((format != null) ? format.toString() : "null") + ", timestamp = " + timestamp + ", camDevice = "
                    + ((camDevice != null) ? camDevice.getId() : "null") + ", captureResult = " + ((captureResult != null) ? captureResult.toString() : "null")
                    + ", isFullData = " + (isFullData ? "true" : "false");
        }

    }

    /**
     * Adds the given buffer to the deque and takes its first slot.
     */
    public class BufferSlotGetter {

        private final ImageBuffer imageBuffer;
        private final Image image;
        private final TotalCaptureResult totalCaptureResult;

        public BufferSlotGetter(ImageBuffer imageBuffer) {
            this.imageBuffer = imageBuffer;
            this.image = null;
            this.totalCaptureResult = null;
        }

        public BufferSlotGetter(Image image, TotalCaptureResult totalCaptureResult) {
            this.imageBuffer = null;
            this.image = image;
            this.totalCaptureResult = totalCaptureResult;
        }

        /**
         * With both image and imageBuffer null nothing is added and only the deque's current first
         * slot is removed; anything thrown here is caught and logged by forwardInternal.
         */
        public BufferDeque.BufferSlot getBufferSlot() {
            if (imageBuffer != null) {
                mBufferDeque.addLastBuffer(imageBuffer, null);
            } else if (image != null) {
                mBufferDeque.addLastBuffer(image, totalCaptureResult);
            }
            return mBufferDeque.removeFirstBuffer();
        }
    }

    /**
     * Runs on the pool: copies one slot into a new direct ByteBuffer, completes its ForwardData
     * and gives the slot back in every case.
     */
    public class BufferCopyRunnable implements Runnable {

        private final BufferDeque.BufferSlot mBufferSlot;
        private final ForwardData mForwardData;
        private final CamDevice mCamDevice;

        private BufferCopyRunnable(ForwardData forwardData, BufferDeque.BufferSlot bufferSlot, CamDevice camDevice) {
            mForwardData = forwardData;
            mBufferSlot = bufferSlot;
            mCamDevice = camDevice;
        }

        @Override
        public void run() {
            try {
                ImageBuffer imageBuffer = mBufferSlot.getBuffer();
                ImageInfo imageInfo = imageBuffer.getImageInfo();

                ByteBuffer forwardBuffer;
                if (imageBuffer.getImageInfo().getStrideInfo().isPackedFormat()) {
                    // The copy length is the position before the rewind, e.g. position 1000 gives
                    // a 1000-byte buffer; the copy is then rewound so readers start at 0.
                    forwardBuffer = ByteBuffer.allocateDirect(imageBuffer.position());
                    imageBuffer.rewind();
                    imageBuffer.get(forwardBuffer);
                    ((Buffer) forwardBuffer).rewind();
                } else {
                    // Padded data is accepted only as YUV_420_888 and repacked into a buffer sized
                    // by getNV21BufferSize; this return still runs the finally block.
                    if (imageBuffer.getImageInfo().getFormat() != ImgFormat.YUV_420_888) {
                        CLog.e(TAG, "Does not support padded YUV format. except NV21");
                        return;
                    }
                    forwardBuffer = ByteBuffer.allocateDirect(ImageUtils.getNV21BufferSize(imageInfo.getSize()));
                    imageBuffer.rewind();
                    ImageUtils.convertNV21ToPackedNV21(imageBuffer, ImageBuffer.wrap(forwardBuffer, false, null));
                }

                mForwardData.setFullData(forwardBuffer, imageInfo.getSize(), imageInfo.getFormat(), imageInfo.getTimestamp(),
                        imageInfo.getCaptureResult(), mCamDevice);
                mForwardThread.signal(false);
            } catch (RuntimeException e) {
                CLog.e(TAG, "BufferCopyRunnable run - " + e);
            } finally {
                // True when the copy threw or the format was rejected: removing the placeholder
                // and signalling lets the items behind it be delivered.
                if (!mForwardData.isFullData()) {
                    mForwardDataQueue.remove(mForwardData);
                    mForwardThread.signal(false);
                }
                try {
                    mBufferDeque.releaseBuffer(mBufferSlot);
                } catch (RuntimeException e) {
                    CLog.e(TAG, "BufferCopyRunnable run - " + e);
                }
            }
        }
    }

    /**
     * Sole consumer of mForwardDataQueue, so callbacks run on this thread only and never on a pool
     * thread or the caller's thread.
     */
    public class ForwardThread extends Thread {

        private final ReentrantLock mForwardThreadLock = new ReentrantLock();
        private final Condition mForwardThreadCond = mForwardThreadLock.newCondition();
        private volatile boolean mExit;

        @Override
        public void run() {
            // The lock is released only inside await, so a signal sent during a drain waits for
            // the lock and arrives after await starts, and no wake-up is lost; callbacks also run
            // with it held, so signal callers block until they return.
            mForwardThreadLock.lock();
            try {
                // After an exit signal the loop ends without another drain, so items still queued
                // then are not delivered; release clears them.
                while (!mExit) {
                    while (true) {
                        ForwardData forwardData = mForwardDataQueue.pollIfFullData();
                        if (forwardData == null) {
                            break;
                        }

                        // Read once per item so a concurrent setForwardCallback cannot change it
                        // mid-dispatch.
                        ForwardCallback forwardCallback = mForwardCallback;
                        if (forwardCallback == null) {
                            continue;
                        }

                        switch (forwardData.usage) {
                            case 0: {
                                forwardCallback.onBufferForward(forwardData);
                                break;
                            }
                            case 1: {
                                forwardCallback.onNotify(forwardData);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    // Any signal, even with nothing newly ready, just causes one more drain pass.
                    mForwardThreadCond.await();
                }
            } catch (InterruptedException e) {
                CLog.e(TAG, "ForwardThread is interrupted during waiting for next forwardData - " + e);
            } finally {
                mForwardThreadLock.unlock();
            }
            CLog.i(TAG, "Exit " + ForwardThread.class.getSimpleName());
        }

        /** exitAndJoin() is thread-safe */
        public void exitAndJoin(int timeoutMillis) {
            signal(true);
            try {
                join(timeoutMillis);
            } catch (InterruptedException e) {
                CLog.e(TAG, "ForwardThread is interrupted during waiting for exit - " + e);
            }
        }

        /**
         * Writes mExit and wakes the thread under its lock, so the awaiting thread sees the write
         * when it wakes.
         */
        public void signal(boolean exit) {
            mForwardThreadLock.lock();
            try {
                mExit = exit;
                mForwardThreadCond.signal();
            } finally {
                mForwardThreadLock.unlock();
            }
        }
    }
}
