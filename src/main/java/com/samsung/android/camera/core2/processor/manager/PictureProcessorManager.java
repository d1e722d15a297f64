/*
 * Singleton that routes image processing requests to two workers. An immediate processor, guarded
 * by a ReentrantLock, handles single and immediate requests by direct calls on the caller's
 * thread. A post processor (PPP), which starts its own thread, takes queued post-process requests.
 * During an immediate burst the post processor is paused at the first frame and a resume is
 * scheduled 1500 ms after the last; the pending resume future is kept so the next burst can cancel
 * it or wait for it. Results from both workers are forwarded to replaceable callback fields, and
 * an event is only logged when its callback is null.
 */
package com.samsung.android.camera.core2.processor.manager;

import android.content.Context;
import android.location.Location;
import android.net.Uri;


import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.LibraryLoader;
import com.samsung.android.camera.core2.exception.AbortProcessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.processor.ImmediateProcessor;
import com.samsung.android.camera.core2.processor.PostProcessor;
import com.samsung.android.camera.core2.processor.ProcessCallback;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessResult;
import com.samsung.android.camera.core2.processor.ProcessorStatusCallback;
import com.samsung.android.camera.core2.processor.gppm.GppmStateManager;
import com.samsung.android.camera.core2.processor.util.DBLog;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PictureProcessorManager implements ProcessorManagerInterface {
    private static final CLog.Tag TAG = new CLog.Tag("PictureProcessorManager");
    /**
     * Written only under mPostProcessorLock. onPostProcessorEnded reads it to avoid clearing
     * callbacks when initializePPP has run again in the meantime.
     */
    private boolean mIsPPPInitialized;
    /**
     * Created by initialize and nulled by deinitialize, both under mImmediateProcessorLock. While
     * it is non-null, initialize keeps waiting for the previous instance to be released.
     */
    private ImmediateProcessor mImmediateProcessor;
    /**
     * Assigned without a lock. Each reader copies it to a local before the null check, so the
     * callback can't turn null between the check and the call.
     */
    private ImmediateProcessCallback mImmediateProcessCallback;
    /**
     * Replaced only under mPostProcessorLock. Most getters copy it to a local and return a default
     * when it is null.
     */
    private PostProcessor mPostProcessor;
    private PPPStatusCallback mPPPStatusCallback;
    private PostProcessCallback mPostProcessCallback;
    /**
     * Delayed-resume future from resumeAfter, guarded by mPostProcessorResumeFutureLock. Before
     * pausing, the code cancels it or, if it has already started, waits for it, so a late resume
     * cannot undo the pause.
     */
    private ScheduledFuture<?> mPostProcessorResumeFuture;
    private final ReentrantLock mImmediateProcessorLock = new ReentrantLock();
    /**
     * deinitialize signals this condition after nulling mImmediateProcessor, and initialize waits
     * on it. A new processor is therefore built only after the old node chain has been released.
     */
    private final Condition mImmediateProcessorReleaseCond = mImmediateProcessorLock.newCondition();
    private final Object mPostProcessorResumeFutureLock = new Object();
    private final Object mPostProcessorLock = new Object();

    /**
     * Forwards every PostProcessor event to whichever PostProcessCallback is current, so the outer
     * callback can be swapped or cleared without re-registering with the PostProcessor.
     */
    private final ProcessCallback mPostProcessorCallback = new ProcessCallback() {
        @Override
        public void onDraftPictureSaved(int ppSequenceId, Uri draftPictureUri, File draftPictureBuffer) {
            PostProcessCallback postProcessCallback = mPostProcessCallback;
            if (postProcessCallback != null) {
                postProcessCallback.onDraftPictureSaved(ppSequenceId, draftPictureUri, draftPictureBuffer);
            } else {
                CLog.w(TAG, "can't invoke onDraftPictureSaved : postProcessCallback is null");
            }
        }

        @Override
        public void onProcessCompleted(ProcessResult<ImageBuffer> requestImage, File draftPictureBuffer) {
            PostProcessCallback postProcessCallback = mPostProcessCallback;
            if (postProcessCallback != null) {
                postProcessCallback.onProcessCompleted(requestImage, draftPictureBuffer);
            } else {
                CLog.w(TAG, "can't invoke onProcessCompleted : postProcessCallback is null");
            }
        }

        @Override
        public void onProcessError(int ppSequenceId) {
            PostProcessCallback postProcessCallback = mPostProcessCallback;
            if (postProcessCallback != null) {
                postProcessCallback.onProcessError(ppSequenceId);
            } else {
                CLog.w(TAG, "can't invoke onProcessError : postProcessCallback is null");
            }
        }

        @Override
        public void onProcessProgress(ProcessResult<ImageBuffer> requestImage, int percentage) {
            PostProcessCallback postProcessCallback = mPostProcessCallback;
            if (postProcessCallback != null) {
                postProcessCallback.onProcessProgress(requestImage, percentage);
            } else {
                CLog.w(TAG, "can't invoke onProcessProgress : postProcessCallback is null");
            }
        }

        @Override
        public void onRequestCollectionCompleted(int ppSequenceId) {
            PostProcessCallback postProcessCallback = mPostProcessCallback;
            if (postProcessCallback != null) {
                postProcessCallback.onRequestCollectionCompleted(ppSequenceId);
            } else {
                CLog.w(TAG, "can't invoke onRequestCollectionCompleted : postProcessCallback is null");
            }
        }

        @Override
        public void onRequestCollectionStopped(int ppSequenceId) {
            PostProcessCallback postProcessCallback = mPostProcessCallback;
            if (postProcessCallback != null) {
                postProcessCallback.onRequestCollectionStopped(ppSequenceId);
            } else {
                CLog.w(TAG, "can't invoke onRequestCollectionStopped : postProcessCallback is null");
            }
        }
    };

    /**
     * Sequence count changes go to the current PPPStatusCallback. The end event instead clears
     * both outer post-processing callbacks.
     */
    private final ProcessorStatusCallback mProcessorStatusCallback = new ProcessorStatusCallback() {
        @Override
        public void onPostProcessorEnded() {
            CLog.i(TAG, "onPostProcessorEnded : E");
            // If initializePPP ran again while the old thread was ending, clearing the callbacks
            // now would cut off the new session's listeners, so they are kept.
            if (isPPPInitialized()) {
                PLog.w(TAG, "onPostProcessorEnded skip X : ppp is initialized during endThread sequence");
                return;
            }
            setPostProcessCallback(null);
            setPPPStatusCallback(null);
            CLog.i(TAG, "onPostProcessorEnded : X");
        }

        @Override
        public void onPostProcessorSequenceCountChanged(int activatedSequenceCount, int pendingSequenceCount) {
            ProcessorStatusCallback processorStatusCallback = mPPPStatusCallback;
            if (processorStatusCallback != null) {
                processorStatusCallback.onPostProcessorSequenceCountChanged(activatedSequenceCount, pendingSequenceCount);
            } else {
                CLog.w(TAG, "can't invoke onPostProcessorSequenceCountChanged : activatedSequenceCount(%d), pendingSequenceCount(%d)",
                        activatedSequenceCount, pendingSequenceCount);
            }
        }
    };

    /**
     * Private so that the only instance is the one LazyHolder creates.
     */
    private PictureProcessorManager() {
        CLog.i(TAG, "PictureProcessorManager");
    }

    public static ProcessorManagerInterface getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the JVM builds the
     * instance lazily and exactly once under its class-initialization locking.
     */
    public static class LazyHolder {

        private static final PictureProcessorManager INSTANCE = new PictureProcessorManager();

        private LazyHolder() {
        }
    }

    private boolean isSamsungCamera(Context context) {
        // True only when the caller's package name equals one of the two listed names exactly.
        // This gates the GppmStateManager notices in pausePostProcess and resumePostProcess.
        return Arrays.stream(new String[]{"com.sec.android.app.camera", "com.samsung.android.app.galaxyraw"}).anyMatch(context.getPackageName()::equals);
    }

    private void pausePostProcess(ProcessRequest<ImageBuffer> processRequest, Context context) {
        synchronized (mPostProcessorResumeFutureLock) {
            // A resume that can no longer be cancelled is waited on before pausing. If that wait
            // fails, an error is reported for this request, but the pause below still happens.
            if (mPostProcessorResumeFuture != null && !mPostProcessorResumeFuture.isDone() && !mPostProcessorResumeFuture.cancel(false)) {
                try {
                    mPostProcessorResumeFuture.get();
                } catch (InterruptedException | ExecutionException e) {
                    ImmediateProcessCallback immediateProcessCallback = mImmediateProcessCallback;
                    if (immediateProcessCallback != null) {
                        immediateProcessCallback.onProcessError(processRequest.getPpSequenceId());
                    } else {
                        CLog.w(TAG, "can't invoke onProcessError : immediateProcessCallback is null");
                    }

                    CLog.e(TAG, "process is failed - postProcessorResumeFuture can't be canceled : " + e);
                }
            }
        }

        synchronized (mPostProcessorLock) {
            if (mPostProcessor != null) {
                mPostProcessor.pause();
            }
        }

        // The force-start notice here pairs with the force-stop notice sent from resumePostProcess
        // at the end of the burst.
        if (isSamsungCamera(context)) {
            GppmStateManager.notifyForceStart(context);
        }
    }

    private void processImmediateProcessor(ProcessRequest<ImageBuffer> processRequest) {
        // The lock is held for the whole call. This keeps deinitialize from releasing the node
        // chain mid-process and makes concurrent requests run one at a time.
        mImmediateProcessorLock.lock();
        try {
            // Before initialize or after deinitialize, the request is dropped with no callback and
            // no log.
            if (mImmediateProcessor == null) {
                return;
            }

            try {
                // A request reported as an invalid sequence is skipped with only a warning; no
                // error callback fires.
                if (mImmediateProcessor.isInvalidSequence(processRequest.getCurrentProcessCount())) {
                    CLog.w(TAG, "process is failed - invalid ppSequence id : " + processRequest.getPpSequenceId());
                    return;
                }

                ProcessResult<ImageBuffer> mProcessResult = mImmediateProcessor.process(processRequest);

                ImmediateProcessCallback immediateProcessCallback = mImmediateProcessCallback;
                if (immediateProcessCallback != null) {
                    // Progress is reported for every result, as
                    // CalculationUtils.percentage(current, total); for example, frame 2 of 4
                    // passes (2, 4). Completion fires only once the result is no longer partial.
                    immediateProcessCallback.onProcessProgress(mProcessResult,
                            CalculationUtils.percentage(mProcessResult.getCurrentProcessCount(), mProcessResult.getTotalProcessCount()));
                    if (!mProcessResult.isPartialResult()) {
                        immediateProcessCallback.onProcessCompleted(mProcessResult);
                    }
                } else {
                    CLog.w(TAG, "can't invoke onProcessProgress or onProcessCompleted : immediateProcessCallback is null");
                }
            } catch (IllegalArgumentException | InvalidOperationException | AbortProcessException e) {
                // Only these three exception types are handled. The sequence's error state is
                // reset before the error callback, and any other exception propagates once the
                // finally block has unlocked.
                mImmediateProcessor.resetErrorSequence(processRequest);

                ImmediateProcessCallback immediateProcessCallback = mImmediateProcessCallback;
                if (immediateProcessCallback != null) {
                    immediateProcessCallback.onProcessError(processRequest.getPpSequenceId());
                } else {
                    CLog.w(TAG, "can't invoke onProcessError : immediateProcessCallback is null");
                }

                CLog.e(TAG, "process is failed - process for ImmediateProcessor is failed : " + e);
            }
        } finally {
            mImmediateProcessorLock.unlock();
        }
    }

    private void resumePostProcess(ProcessRequest<ImageBuffer> processRequest, Context context) {
        if (isSamsungCamera(context)) {
            GppmStateManager.notifyForceStop(context);
        }

        // resumeAfter runs under mPostProcessorLock and the future is stored under the
        // resume-future lock. The two locks are never held together here.
        ScheduledFuture<?> tempPostProcessorResumeFuture = null;

        synchronized (mPostProcessorLock) {
            if (mPostProcessor != null) {
                // Delaying the resume by 1500 ms lets a following burst cancel it in
                // pausePostProcess before post processing restarts. With no PostProcessor, null is
                // stored, which replaces any earlier future.
                tempPostProcessorResumeFuture = mPostProcessor.resumeAfter(1500L);
            }
        }

        synchronized (mPostProcessorResumeFutureLock) {
            mPostProcessorResumeFuture = tempPostProcessorResumeFuture;
        }
    }

    public static boolean matchesPackageName(Context context, String str) {
        // Throws NullPointerException when str is null, because equals is called on it.
        return str.equals(context.getPackageName());
    }

    @Override
    public void abortProcess(ProcessRequest<ImageBuffer> processRequest) {
        CLog.i(TAG, "abortProcess - %s", processRequest);

        // Reads the field without mImmediateProcessorLock. An abort can therefore reach the
        // processor while processImmediateProcessor holds that lock for a running request.
        ImmediateProcessor immediateProcessor = mImmediateProcessor;
        if (immediateProcessor != null) {
            immediateProcessor.abortProcess(processRequest);
        }
    }

    @Override
    public void deinitialize() {
        mImmediateProcessorLock.lock();
        try {

            CLog.i(TAG, "deinitialize E");

            if (mImmediateProcessor != null) {
                mImmediateProcessor.releaseNodeChain();
                mImmediateProcessor = null;
            }
            // Signals even when nothing was released, so a waiting initialize wakes and rechecks
            // the field.
            mImmediateProcessorReleaseCond.signal();

            CLog.i(TAG, "deinitialize X");
        } finally {
            mImmediateProcessorLock.unlock();
        }
    }

    @Override
    public void deinitializePPP() {
        synchronized (mPostProcessorLock) {
            CLog.i(TAG, "deinitializePPP");

            // The flag is cleared before tryDeinitialize, so onPostProcessorEnded sees false when
            // it runs and clears the callbacks.
            mIsPPPInitialized = false;

            if (mPostProcessor != null) {
                mPostProcessor.tryDeinitialize();
            }
        }
    }

    @Override
    public void finalize() {
    }

    @Override
    public int getActivatedSequenceStackedCount() {
        PostProcessor postProcessor = mPostProcessor;
        if (postProcessor != null) {
            return postProcessor.getActivatedSequenceStackedCount();
        }
        return 0;
    }

    @Override
    public int getCurrentPostProcessState() {
        // Returns -1 when no PostProcessor exists, while the count getters around it fall back to
        // 0.
        PostProcessor postProcessor = mPostProcessor;
        if (postProcessor != null) {
            return postProcessor.getCurrentState();
        }
        return -1;
    }

    @Override
    public int getPendingSequenceStackedCount() {
        PostProcessor postProcessor = mPostProcessor;
        if (postProcessor != null) {
            return postProcessor.getPendingSequenceStackedCount();
        }
        return 0;
    }

    @Override
    public int getPostProcessThreadId() {
        PostProcessor postProcessor = mPostProcessor;
        if (postProcessor != null) {
            return postProcessor.getPostProcessThreadTid();
        }
        return 0;
    }

    @Override
    public void initialize(CamCapability camCapability, Context context) {
        mImmediateProcessorLock.lock();
        try {
            // wait until a previous immediate processor has been released by deinitialize()
            while (mImmediateProcessor != null) {
                // Each wait lasts up to 7 seconds, and a timeout throws rather than building a
                // second processor. The loop rechecks the field after every wakeup, including
                // spurious ones.
                if (!mImmediateProcessorReleaseCond.await(7L, TimeUnit.SECONDS)) {
                    throw new InvalidOperationException(String.format(Locale.UK, "Releasing immediateProcessor can't be done by %d sec",
                            7L));
                }
            }

            CLog.i(TAG, "initialize E");

            mImmediateProcessor = new ImmediateProcessor(context);

            CLog.i(TAG, "initialize X");
        } catch (InterruptedException e) {
            // An interrupt during the wait surfaces as InvalidOperationException carrying the
            // cause.
            throw new InvalidOperationException("Got unexpected interrupt during wait for releasing immediateProcessor", e);
        } finally {
            mImmediateProcessorLock.unlock();
        }
    }

    @Override
    public boolean initializePPP(Context context) {
        // The logging contexts are set before taking the lock, on every call, even when
        // initialization is then skipped.
        PLog.setContext(context);
        DBLog.setContext(context);

        synchronized (mPostProcessorLock) {
            CLog.i(TAG, "initializePPP");

            // Set to true even when the method returns false below.
            mIsPPPInitialized = true;

            // An existing PostProcessor is reused if tryRecycle succeeds; otherwise it is dropped
            // and a new one is built. A false return therefore means a usable processor already
            // existed.
            if (mPostProcessor != null && !mPostProcessor.tryRecycle()) {
                mPostProcessor = null;
            }

            if (mPostProcessor != null) {
                CLog.w(TAG, "initializePPP is skipped : already initialized");
                return false;
            }

            mPostProcessor = new PostProcessor(context);
            mPostProcessor.startPostProcessThread();
            mPostProcessor.setProcessorCallback(mPostProcessorCallback);
            mPostProcessor.setProcessorStatusCallback(mProcessorStatusCallback);

            return true;
        }
    }

    @Override
    public boolean isPPPInitialized() {
        synchronized (mPostProcessorLock) {
            return mIsPPPInitialized;
        }
    }

    @Override
    public void pausePPP() {
        CLog.i(TAG, "pausePPP E");

        // Unlike pausePostProcess, a failed wait on the resume future throws, and the
        // PostProcessor is then not paused. No GppmStateManager notice is sent from here.
        PostProcessor mPostProcessor = this.mPostProcessor;
        if (mPostProcessor != null) {
            synchronized (mPostProcessorResumeFutureLock) {
                if (mPostProcessorResumeFuture != null && !mPostProcessorResumeFuture.isDone() && !mPostProcessorResumeFuture.cancel(false)) {
                    try {
                        mPostProcessorResumeFuture.get();
                    } catch (InterruptedException | ExecutionException e) {
                        throw new InvalidOperationException("process fail - postProcessorResumeFuture can't be canceled", e);
                    }
                }
            }

            mPostProcessor.pause();
        } else {
            CLog.e(TAG, "pausePPP - PostProcessor is null");
        }

        CLog.i(TAG, "pausePPP X");
    }

    @Override
    public void prepareMotionPhotoPPP(int ppSequenceId, long actualCaptureDateTimeSecond, int totalProcessCount, Location location) {
        PostProcessor postProcessor = mPostProcessor;
        if (postProcessor != null) {
            postProcessor.prepareMotionPhotoPPP(ppSequenceId, actualCaptureDateTimeSecond, totalProcessCount, location);
        }
    }

    @Override
    public void process(ProcessRequest<ImageBuffer> processRequest, Context context) {
        CLog.i(TAG, "process - %s", processRequest);

        // POST_PROCESS requests are handed to the PostProcessor, or dropped when there is none.
        // SINGLE_PROCESS and IMMEDIATE_PROCESS requests run through processImmediateProcessor.
        switch (processRequest.getProcessType()) {
            case POST_PROCESS:
                PostProcessor postProcessor = mPostProcessor;
                if (postProcessor != null) {
                    postProcessor.process(processRequest);
                }
                break;
            case SINGLE_PROCESS:
                // An ERROR request is processed only when its ds mode supports incomplete merge.
                // Otherwise it is ignored with no callback.
                if (ProcessRequest.Usage.ERROR == processRequest.getUsage()) {
                    if (!NodeFeatureUtil.isSupportIncompleteMerge(processRequest.getDsMode())) {
                        break;
                    }
                }
                processImmediateProcessor(processRequest);
                break;
            case IMMEDIATE_PROCESS:
                if (ProcessRequest.Usage.ERROR == processRequest.getUsage()) {
                    if (!NodeFeatureUtil.isSupportIncompleteMerge(processRequest.getDsMode())) {
                        break;
                    }
                }
                // A current count of 1 marks the first frame of a burst and current == total the
                // last. For a 3-frame burst, frame 1 pauses post processing, frames 1 to 3 are
                // processed, and frame 3 schedules the delayed resume. A single frame (1 of 1)
                // pauses and schedules the resume in the same call.
                if (processRequest.getCurrentProcessCount() == 1) {
                    pausePostProcess(processRequest, context);
                }
                processImmediateProcessor(processRequest);
                if (processRequest.getCurrentProcessCount() == processRequest.getTotalProcessCount()) {
                    resumePostProcess(processRequest, context);
                    break;
                }
                break;
            default:
                // Any process type outside the three handled cases is rejected with
                // IllegalArgumentException.
                throw new IllegalArgumentException(
                        String.format(Locale.UK, "processRequest has unsupported process type(%s)", processRequest.getProcessType()));
        }
    }

    @Override
    public void resumePPP() {
        CLog.i(TAG, "resumePPP E");

        // Resumes at once rather than after the 1500 ms delay, and leaves any pending resume
        // future untouched.
        PostProcessor mPostProcessor = this.mPostProcessor;
        if (mPostProcessor != null) {
            mPostProcessor.resume();
        } else {
            CLog.e(TAG, "resumePPP - PostProcessor is null");
        }

        CLog.i(TAG, "resumePPP X");
    }

    @Override
    public void setImmediateProcessCallback(ImmediateProcessCallback immediateProcessCallback) {
        // Stored without a lock; it takes effect at the next read in processImmediateProcessor or
        // pausePostProcess.
        mImmediateProcessCallback = immediateProcessCallback;
    }

    @Override
    public void setOverHeatHint(int level) {
        PostProcessor postProcessor = mPostProcessor;
        if (postProcessor != null) {
            postProcessor.setOverHeatHint(level);
        }
    }

    @Override
    public void setPPPStatusCallback(PPPStatusCallback pppStatusCallback) {
        // A non-null callback at once receives the current counts, which are 0 and 0 without a
        // PostProcessor, so it starts in sync. Passing null only logs a warning.
        mPPPStatusCallback = pppStatusCallback;

        if (pppStatusCallback != null) {
            pppStatusCallback.onPostProcessorSequenceCountChanged(getActivatedSequenceStackedCount(), getPendingSequenceStackedCount());
        } else {
            CLog.w(TAG, "setPPPStatusCallback : can't invoke onPostProcessorSequenceCountChanged : " );
        }
    }

    @Override
    public void setPostProcessCallback(PostProcessCallback postProcessCallback) {
        mPostProcessCallback = postProcessCallback;
    }

    @Override
    public void wakeupPPP(Context context) {
        // isPPPInitialized, initializePPP and deinitializePPP take mPostProcessorLock again, which
        // a Java monitor allows on the same thread.
        synchronized (mPostProcessorLock) {
            if (isPPPInitialized()) {
                CLog.i(TAG, "wakeupPPP skip");
                return;
            }

            CLog.i(TAG, "wakeupPPP E");

            LibraryLoader.load();

            // After LibraryLoader.load, this builds or recycles a PostProcessor and then at once
            // clears the flag and calls tryDeinitialize. The whole sequence is skipped while PPP
            // is initialized.
            initializePPP(context);
            deinitializePPP();

            CLog.i(TAG, "wakeupPPP X");
        }
    }
}
