/*
 * Base for preview nodes that copy a preview frame into a reused buffer of type T (ImageBuffer,
 * byte[] or DirectBuffer) and process that copy on one background thread.
 * needProcessBackgroundPreview lets a frame in only when no task is pending and the TimeChecker
 * reports its interval elapsed. processBackgroundPreview copies the frame and submits a
 * ProcessTask, which calls the subclass hook and counts down a latch. onDeinitialized waits
 * briefly on that latch before releasing the buffer.
 */
package com.samsung.android.camera.core2.node;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.TimeChecker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundPreviewNodeBase<T> extends Node {
    protected static final long DEFAULT_INTERVAL_TIME_MILLIS = 0L;
    /**
     * Only a logging threshold: a task that runs this long is reported, not stopped.
     */
    protected static final int PROCESSING_TIMEOUT_MILLIS = 500;
    /**
     * A copy that takes 500 ms or more is not handed to the worker, and the frame goes
     * unprocessed.
     */
    protected static final int VALID_BUFFER_COPY_TIMEOUT_MILLIS = PROCESSING_TIMEOUT_MILLIS;
    /**
     * How long onDeinitialized waits for a running task before it defers the buffer release to the
     * worker.
     */
    protected static final int DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS = 100;
    private final TimeChecker mTimeChecker;
    private final int mProcessLatchWaitTimeoutMillis;
    protected final Size mPreviewSize;
    /**
     * Selects which of the three buffer kinds is allocated and how the buffer is released. Any
     * other class makes every frame log an error and skip processing.
     */
    private final Class<T> mImageClass;
    protected ExecutorServiceEx mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    /**
     * The last submitted task. A null or finished future lets the next frame in.
     */
    protected Future<?> mFuture;
    /**
     * Starts at count 0, so onDeinitialized returns at once when no task has been submitted. Each
     * submission replaces it with a fresh count-1 latch that the task counts down when it ends.
     */
    private CountDownLatch mProcessingLatch = new CountDownLatch(0);
    /**
     * Reused across frames and passed to each ProcessTask. onDeinitialized releases it and sets it
     * to null.
     */
    private T mPreviewBuffer;

    public BackgroundPreviewNodeBase(int NodeType, CLog.Tag nodeTag, boolean isWorkingForRequest,
                                     Size previewSize, long targetIntervalMillis, Class<T> imageClass) {
        super(NodeType, nodeTag, isWorkingForRequest);
        mTimeChecker = new TimeChecker(targetIntervalMillis, TimeUnit.MILLISECONDS);
        mPreviewSize = previewSize;
        mProcessLatchWaitTimeoutMillis = DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS;
        mImageClass = imageClass;
    }

    public long getInterval() {
        return mTimeChecker.getElapseTime(TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // All three conditions must hold: Node's default allows processing, no task is pending,
        // and the TimeChecker reports its interval elapsed.
        if (super.needProcessBackgroundPreview() && (mFuture == null || mFuture.isDone()) &&
                mTimeChecker.isElapsed()) {
            return true;
        }

        return false;
    }

    /**
     * Checked under the lock before each copy. Returning false passes frames through with no copy
     * and no task.
     */
    public boolean needProcessTask() {
        return true; // subclasses may override
    }

    @Override
    public synchronized void onDeinitialized() {
        boolean waitResult = false;
        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - start");
        try {
            waitResult = mProcessingLatch.await(mProcessLatchWaitTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            CLog.w(getNodeTag(), "Interrupted while waiting processing latch.");
        }

        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - end, result = " + waitResult);
        mFuture = null;

        if (mPreviewBuffer != null) {
            final T previewBuffer = mPreviewBuffer;
            Runnable releaseTask = new Runnable() {
                @Override
                public void run() {
                    if (mImageClass.equals(ImageBuffer.class)) {
                        ((ImageBuffer) previewBuffer).release();
                    } else if (mImageClass.equals(DirectBuffer.class)) {
                        ((DirectBuffer) previewBuffer).release();
                    }
                }
            };

            if (waitResult) {
                releaseTask.run();
            } else if (!mThreadPool.isShutdown()) {
                // A task may still read the buffer, so the single thread releases it after that task.
                mThreadPool.submit(releaseTask);
            }
            // From release() the pool is already shut down; a buffer a stuck task still reads is
            // then left to its finalizer.

            mPreviewBuffer = null;
        }
    }

    @Override
    public final ImageBuffer processBackgroundPreview(ImageBuffer in, ExtraBundle bundle) {
        synchronized (this) {
            if (!needProcessTask()) {
                return in;
            }

            try {
                long copyStartTime = System.currentTimeMillis();
                ImageInfo imageInfo = in.getImageInfo();

                if (mImageClass.equals(ImageBuffer.class)) {
                    ImageBuffer resultBuffer =
                            ImageUtils.allocateImageBuffer((ImageBuffer) mPreviewBuffer, imageInfo, mPreviewSize);

                    mPreviewBuffer = (T) resultBuffer;
                    in.get((ImageBuffer) mPreviewBuffer);
                    ((ImageBuffer) mPreviewBuffer).rewind();

                } else if (mImageClass.equals(byte[].class)) {
                    byte[] resultBuffer = ImageUtils.allocateByteBuffer((byte[]) mPreviewBuffer, imageInfo,
                            mPreviewSize);

                    mPreviewBuffer = (T) resultBuffer;
                    in.get((byte[]) mPreviewBuffer);

                } else if (mImageClass.equals(DirectBuffer.class)) {
                    DirectBuffer resultBuffer =
                            ImageUtils.allocateDirectBuffer((DirectBuffer) mPreviewBuffer, imageInfo, mPreviewSize);

                    mPreviewBuffer = (T) resultBuffer;
                    in.get((DirectBuffer) mPreviewBuffer);
                    ((DirectBuffer) mPreviewBuffer).rewind();

                } else {
                    CLog.e(getNodeTag(), "processBackgroundPreview fail - unsupported image type");
                    return in;
                }

                // Rewinds the source after the copy so later consumers read it from the start.
                in.rewind();
                long copyTime = System.currentTimeMillis() - copyStartTime;

                // Example: a 12 ms copy submits a task, while a 600 ms copy only logs and leaves
                // the old latch and future as they were.
                if (copyTime < VALID_BUFFER_COPY_TIMEOUT_MILLIS) {
                    // The new latch is set before submit, so onDeinitialized waits on the latch
                    // this task will count down.
                    mProcessingLatch = new CountDownLatch(1);
                    mFuture = mThreadPool.submit(
                            new ProcessTask(mPreviewBuffer, imageInfo, bundle));
                } else {
                    CLog.w(getNodeTag(),
                            "processBackgroundPreview - valid buffer copy timeout " + VALID_BUFFER_COPY_TIMEOUT_MILLIS +
                                    "ms : " + copyTime + "ms");
                }

            } catch (Exception e) {
                CLog.e(getNodeTag(), "processBackgroundPreview fail - " + e);
                in = null;
            }

            return in;
        }
    }

    /**
     * Runs on the worker thread with the copied buffer. ProcessTask catches and logs anything it
     * throws.
     */
    public abstract void processBackgroundPreviewInternal(T in, ImageInfo imageInfo, ExtraBundle bundle);

    @Override
    public void release() {
        mThreadPool.shutdownSafely(getNodeTag(), 3);
        super.release();
    }

    public void setInterval(long intervalMillis) {
        mTimeChecker.setElapseTime(intervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Holds the buffer and metadata as they were at submission. It calls checkTime before the
     * hook, logs runs of 500 ms or more, and counts down the current latch in finally, so
     * onDeinitialized is not held up even when the hook throws.
     */
    public class ProcessTask implements Runnable {
        private final T previewBuffer;
        private final ExtraBundle bundle;
        private final ImageInfo imageInfo;

        public ProcessTask(T previewBuffer, ImageInfo imageInfo, ExtraBundle bundle) {
            this.previewBuffer = previewBuffer;
            this.bundle = bundle;
            this.imageInfo = imageInfo;
        }

        @Override
        public void run() {
            mTimeChecker.checkTime();
            long startTime = System.currentTimeMillis();
            try {
                processBackgroundPreviewInternal(previewBuffer, imageInfo, bundle);
                long processingTime = System.currentTimeMillis() - startTime;
                if (processingTime >= PROCESSING_TIMEOUT_MILLIS) {
                    CLog.w(getNodeTag(),
                            "ProcessTask : processing timeout " + PROCESSING_TIMEOUT_MILLIS + "ms : " +
                                    processingTime + "ms");
                }
            } catch (Exception e) {
                CLog.e(getNodeTag(), "ProcessTask  fail - " + e);
            } finally {
                mProcessingLatch.countDown();
            }
        }
    }
}
