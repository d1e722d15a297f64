/*
 * Base for nodes that copy each accepted preview frame and run subclass processing on the copy on
 * a single background thread, while the original frame is returned at once for the rest of the
 * graph. needProcessCustom admits a frame only when the previous task has finished and the
 * TimeChecker interval has elapsed. processCustom copies the frame into the preview buffer, arms a
 * one-count latch and submits a ProcessCustomTask, whose finally block counts that latch down.
 * onDeinitialized waits on the latch for a bounded time before freeing the buffer, and release
 * shuts the executor down.
 */
package com.samsung.android.camera.core2.node;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.TimeChecker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.ar.drawing.CaptureStrings;

/**
 * this class is Custom Node that receive preview frame from Core.
 */
public abstract class CustomPreviewNodeBase extends Node {

    /**
     * Bounds how long onDeinitialized blocks on an unfinished task when the constructor without a
     * timeout argument is used.
     */
    protected static final int DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS = 100;

    protected static final long DEFAULT_INTERVAL_TIME_MILLIS = 0;

    private final TimeChecker mTimeChecker;
    private final int mProcessLatchWaitTimeoutMillis;
    protected final Size mPreviewSize;
    protected Future<?> mFuture;
    /**
     * A single thread runs tasks in submission order, which lets a deferred buffer release queue
     * up behind the task still reading that buffer.
     */
    protected ExecutorServiceEx mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    private ImageBuffer mPreviewBuffer;
    /**
     * Starts at count zero so onDeinitialized called before any frame returns from its wait
     * immediately.
     */
    private CountDownLatch mProcessingLatch = new CountDownLatch(0);

    public CustomPreviewNodeBase(int nodeType, @NonNull CLog.Tag name, boolean enableWarmup,
                                 Size previewSize, long previewTimeIntervalMillis) {
        super(nodeType, name, enableWarmup);
        mTimeChecker = new TimeChecker(previewTimeIntervalMillis, TimeUnit.MILLISECONDS);
        mPreviewSize = previewSize;
        mProcessLatchWaitTimeoutMillis = DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS;
    }

    public CustomPreviewNodeBase(int nodeType, @NonNull CLog.Tag name, boolean enableWarmup,
                                 Size previewSize, long previewTimeIntervalMillis, int processLatchWaitTimeoutMillis) {
        super(nodeType, name, enableWarmup);
        mTimeChecker = new TimeChecker(previewTimeIntervalMillis, TimeUnit.MILLISECONDS);
        mPreviewSize = previewSize;
        mProcessLatchWaitTimeoutMillis = processLatchWaitTimeoutMillis;
    }

    public void setInterval(long intervalTimeMillis) {
        mTimeChecker.setElapseTime(intervalTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getInterval() {
        return mTimeChecker.getElapseTime(TimeUnit.MILLISECONDS);
    }

    protected abstract void processCustomPreviewInternal(@NonNull ImageBuffer previewBuffer, @NonNull ExtraBundle extra);

    @Override
    public boolean needProcessCustom() {
        Future<?> future = mFuture;
        // mFuture is read once so the null check and isDone act on the same future; while the last
        // task is still running this returns false, and the interval must also have passed.
        return super.needProcessCustom() && (future == null || future.isDone()) && mTimeChecker.isElapsed();
    }

    @Override
    synchronized public void onDeinitialized() {
        waitProcessingLatch();

        mFuture = null;
        if (mPreviewBuffer != null) {
            final ImageBuffer previewBuffer = mPreviewBuffer;
            // Count zero means the last submitted task finished, or none was submitted, so the
            // buffer can be released on this thread.
            if (mProcessingLatch.getCount() == 0) {
                previewBuffer.release();
            } else if (!mThreadPool.isShutdown()) {
                // The wait timed out and the task may still read the buffer, so the single thread
                // releases it after that task. The next frame gets a new buffer.
                mThreadPool.submit(previewBuffer::release);
            }
            mPreviewBuffer = null;
        }
    }

    private void waitProcessingLatch() {
        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - start");
        boolean result = false;
        try {
            // await returns false on timeout; the result is only logged, and onDeinitialized
            // checks the latch count itself afterward.
            result = mProcessingLatch.await(mProcessLatchWaitTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            CLog.w(getNodeTag(), "Interrupted while waiting processing latch.");
        }
        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - end, result = " + result);
    }

    @Nullable
    @Override
    public ImageBuffer processCustom(@NonNull ImageBuffer input, @NonNull ExtraBundle extra) {
        try {
            ImageInfo imageInfo = input.getImageInfo();

            // The current buffer is passed back in together with the frame's info and
            // mPreviewSize, and the returned buffer replaces it.
            mPreviewBuffer = ImageUtils.allocateImageBuffer(mPreviewBuffer, imageInfo, mPreviewSize);
            input.get(mPreviewBuffer);
            // limit() and position() of mPreviewBuffer can be modified by input.get(mPreviewBuffer).
            // So rewind() is necessary.
            mPreviewBuffer.rewind();

            // A fresh latch is armed before submitting so it already exists when the task counts
            // it down.
            mProcessingLatch = new CountDownLatch(1);
            mFuture = mThreadPool.submit(new ProcessCustomTask(mPreviewBuffer, extra));

            // The input frame goes on unchanged while the subclass works only on the copy; any
            // exception is logged and yields null.
            return input;
        } catch (Exception e) {
            CaptureStrings.logError("processCustom fail - ", e, getNodeTag());
            return null;
        }
    }

    @Override
    public void release() {
        // The executor is shut down before the base release runs.
        mThreadPool.shutdownSafely(getNodeTag(), 3L);
        super.release();
    }

    /**
     * Static accessors let the inner task reach the checker and the current latch.
     */
    public static TimeChecker getTimeChecker(CustomPreviewNodeBase previewNodeBase) {
        return previewNodeBase.mTimeChecker;
    }

    public static CountDownLatch getProcessingLatch(CustomPreviewNodeBase previewNodeBase) {
        return previewNodeBase.mProcessingLatch;
    }

    /**
     * ProcessCustomTask for processCustomPreviewInternal method
     */
    public class ProcessCustomTask implements Runnable {

        private final ImageBuffer previewBuffer;
        private final ExtraBundle bundle;

        public ProcessCustomTask(@NonNull ImageBuffer previewBuffer, @NonNull ExtraBundle bundle) {
            this.previewBuffer = previewBuffer;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            TimeChecker timeChecker = getTimeChecker(CustomPreviewNodeBase.this);
            // checkTime runs when the task starts, before processing, on the same checker whose
            // isElapsed gates needProcessCustom.
            timeChecker.checkTime();

            try {
                // Exceptions from subclass processing are logged here, so the task itself
                // completes normally.
                processCustomPreviewInternal(previewBuffer, bundle);
            } catch (Exception e) {
                CLog.e(getNodeTag(), "ProcessTask  fail - " + e);
            } finally {
                // Counting down in finally means a failing subclass still frees onDeinitialized
                // from its wait instead of making it sit out the full timeout.
                getProcessingLatch(CustomPreviewNodeBase.this).countDown();
            }
        }
    }
}
