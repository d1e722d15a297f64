/*
 * Owns the PPP node controller, the state manager, the post-saving states and two direct buffer
 * pools, and hands every request to a PostProcessThread. startPostProcessThread must run before
 * process, tryDeinitialize or setOverHeatHint, because those use the thread without a null check.
 * The thread calls back through PostProcessorThreadCallback: on prepare it creates the saving
 * state and, for non-error requests, the node chain; it then runs the chain and finishes through
 * the saving states. Two synchronized id sets track each sequence from its first request to its
 * end, and each change is reported to the status callback.
 */
package com.samsung.android.camera.core2.processor;

import android.content.Context;
import android.location.Location;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainKeyContainer;
import com.samsung.android.camera.core2.processor.nodeController.PppNodeController;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessStateManager;
import com.samsung.android.camera.core2.processor.postSaving.PostSavingStateManagerGroup;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBufferPool;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

/**
 * The post processor (PPP): sequences handed to process() are queued on a PostProcessThread,
 * processed there one after the other through the PPP node chains, and saved through the
 * post-saving states. Results go to the ProcessCallback, sequence counts and the end of the thread
 * to the ProcessorStatusCallback.
 */
public class PostProcessor extends ProcessorBase implements PostProcessorThreadCallback {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessor");

    private final Context mContext;
    private final PppNodeController mPppNodeController;
    private final PostProcessStateManager mPostProcessStateManager;
    private final PostSavingStateManagerGroup mPostSavingStateManagerGroup;
    private final DirectBufferPool mMemoryBufferPool;
    private final DirectBufferPool mFileBufferPool;
    /**
     * Sequences queued and not ended yet, apart by whether their ds mode waits as a pending request.
     */
    private final Set<Integer> mActivatedSequenceIds = new HashSet<>();
    private final Set<Integer> mPendingSequenceIds = new HashSet<>();
    /**
     * Null until startPostProcessThread; only tryRecycle, getPostProcessThreadTid and
     * setProcessorCallback check for that.
     */
    private PostProcessThread mPostProcessThread;
    /**
     * Volatile because the callbacks are set from callers' threads and read on the post process
     * thread; readers copy them into a local before the null check.
     */
    private volatile ProcessCallback mProcessCallback;
    private volatile ProcessorStatusCallback mProcessorStatusCallback;

    public PostProcessor(Context context) {
        // Delegating keeps the base class and mPppNodeController on the same controller instance.
        this(context, new PppNodeController(context));
    }

    private PostProcessor(Context context, PppNodeController pppNodeController) {
        super(pppNodeController);
        mContext = context;
        mPppNodeController = pppNodeController;
        mPostProcessStateManager = new PostProcessStateManager(pppNodeController);
        mPostSavingStateManagerGroup = new PostSavingStateManagerGroup(context);
        mMemoryBufferPool = new DirectBufferPool(context);
        // A temp image file is read back into one buffer at a time.
        mFileBufferPool = new DirectBufferPool(context, 1);
    }

    public void startPostProcessThread() {
        // A new thread is built on each call and given the callback already stored, so a callback
        // set before the thread existed is not lost.
        mPostProcessThread = new PostProcessThread(mContext, mPostProcessStateManager, mPostSavingStateManagerGroup, this);
        mPostProcessThread.setProcessorCallback(mProcessCallback);
        mPostProcessThread.start();
    }

    /**
     * Queues the request; its result comes later through the ProcessCallback.
     */
    public void process(ProcessRequest<ImageBuffer> processRequest) {
        // Only a sequence's first request (count 0 or 1) registers its id, and ERROR requests
        // never do: a sequence with requests counted 1, 2, 3 is added once, at 1, and its later
        // requests are only queued.
        if (processRequest.getCurrentProcessCount() <= 1 && processRequest.getUsage() != ProcessRequest.Usage.ERROR) {
            synchronized (this) {
                (DynamicShotUtils.isPendingRequestDsMode(processRequest.getDsMode()) ? mPendingSequenceIds
                        : mActivatedSequenceIds).add(processRequest.getPpSequenceId());
            }
            // Called outside the synchronized block, so the status callback never runs while this
            // monitor is held; the counts are read again through the synchronized getters.
            notifySequenceCountChanged();
        }
        // Every request, first or not, is queued with the chain key derived from its ds mode and
        // both buffer pools.
        mPostProcessThread.asPostProcessRequest(NodeChainKeyContainer.getNodeChainKey(processRequest.getDsMode()),
                processRequest, mMemoryBufferPool, mFileBufferPool);
    }

    public void pause() {
        mPostProcessStateManager.pause();
    }

    public void resume() {
        // A delay of 0 resumes at once; resumeAfter passes its delay to the same call and returns
        // its future.
        mPostProcessStateManager.resume(0);
    }

    public ScheduledFuture<?> resumeAfter(long delayMillis) {
        return mPostProcessStateManager.resume(delayMillis);
    }

    /**
     * Asks the thread to end once no sequence is left.
     */
    public void tryDeinitialize() {
        PLog.i(TAG, "tryDeinitialize");
        mPostProcessThread.requestExit();
    }

    /**
     * Keeps this processor when its thread still runs and its exit can be withdrawn.
     */
    public boolean tryRecycle() {
        // The && chain only tries cancelExit when the thread exists and is still alive, so the
        // result is false when the thread was never started or has already finished.
        boolean recycled = mPostProcessThread != null && mPostProcessThread.isAlive() && mPostProcessStateManager.cancelExit();
        PLog.i(TAG, "tryRecycle - " + recycled);
        return recycled;
    }

    public synchronized int getActivatedSequenceStackedCount() {
        return mActivatedSequenceIds.size();
    }

    public synchronized int getPendingSequenceStackedCount() {
        return mPendingSequenceIds.size();
    }

    /**
     * The ordinal of the current PostProcessStateManager state.
     */
    public int getCurrentState() {
        // Being an ordinal, the value changes if the state enum's constants are reordered.
        return mPostProcessStateManager.getCurrentStateName().ordinal();
    }

    public int getPostProcessThreadTid() {
        // 0 when no thread has been started.
        return mPostProcessThread != null ? mPostProcessThread.getThreadId() : 0;
    }

    public void setProcessorCallback(ProcessCallback processCallback) {
        mProcessCallback = processCallback;
        // Without a thread the callback is only stored, and startPostProcessThread hands it over
        // later.
        if (mPostProcessThread != null) {
            mPostProcessThread.setProcessorCallback(processCallback);
        }
    }

    public void setProcessorStatusCallback(ProcessorStatusCallback processorStatusCallback) {
        mProcessorStatusCallback = processorStatusCallback;
    }

    public void prepareMotionPhotoPPP(int ppSequenceId, long dateTaken, int imageFormat, Location location) {
        MotionPhotoManager.getInstance().prepareMotionPhotoPPP(ppSequenceId, dateTaken, imageFormat, location);
    }

    public void setOverHeatHint(int overHeatHint) {
        mPostProcessThread.setOverHeatHint(overHeatHint);
    }

    private void notifySequenceCountChanged() {
        ProcessorStatusCallback callback = mProcessorStatusCallback;
        if (callback != null) {
            callback.onPostProcessorSequenceCountChanged(getActivatedSequenceStackedCount(), getPendingSequenceStackedCount());
        }
    }

    /**
     * The id is removed from both sets because the caller doesn't say which one holds it; removing
     * an absent id changes nothing, so ending a sequence twice leaves the counts right.
     */
    private void removeSequence(int ppSequenceId) {
        synchronized (this) {
            mActivatedSequenceIds.remove(ppSequenceId);
            mPendingSequenceIds.remove(ppSequenceId);
        }
        notifySequenceCountChanged();
    }

    /**
     * Sequences left unfinished by an earlier run are not taken up again here; their files stay
     * for the workers that clean up and recover draft images.
     */
    @Override
    public void onThreadStarted(Map<Path, List<Path>> recoveryPathMap) {
        // Only logs how many files each recovery directory holds.
        recoveryPathMap.forEach((directory, files) ->
                PLog.i(TAG, "onThreadStarted - %d files left in %s", files.size(), directory));
    }

    @Override
    public void onSequencePrepared(PostProcessRequest postProcessRequest) {
        // A saving state is created for every sequence, error ones included, while the node chain
        // is built only for non-error requests, and it is created before it is configured.
        mPostSavingStateManagerGroup.createPostSavingState(postProcessRequest.getPpSequenceId(),
                postProcessRequest.getResultFile(), mPppNodeController.getDraftJpegNodeChainAccessor());
        if (!postProcessRequest.isErrorRequest()) {
            mPppNodeController.createNodeChain(postProcessRequest);
            mPppNodeController.configureNodeChain(postProcessRequest);
        }
    }

    @Override
    public ProcessResult<ImageBuffer> onSequenceProcessing(PostProcessRequest postProcessRequest) {
        // Runs the request through the inherited process overload on the chain picked by its key.
        return process(postProcessRequest.getNodeChainKey(), postProcessRequest);
    }

    @Override
    public void onSequenceCompleted(File resultFile, CamCapability camCapability, ProcessResult<ImageBuffer> processResult,
            int processedOption) {
        PLog.i(TAG, "onSequenceCompleted - ppSequenceId %d, resultFile %s, processedOption %d",
                processResult.getPpSequenceId(), resultFile, processedOption);
        // The ProcessCallback hears of the result only through this lambda, once the saving state
        // finishes its completion step; the id stays counted until onSequenceEnded.
        mPostSavingStateManagerGroup.runComplete(processResult.getPpSequenceId(), processResult.getData(),
                processResult.getExtraBundle(), savingInfoContainer -> {
                    ProcessCallback callback = mProcessCallback;
                    if (callback != null) {
                        callback.onProcessCompleted(processResult, resultFile);
                    }
                });
    }

    @Override
    public void onSequenceError(int ppSequenceId, int dsMode) {
        // Unlike onSequenceCanceled, an error also calls endSequence before the id is dropped from
        // the counts.
        mPostSavingStateManagerGroup.runCancel(ppSequenceId, null);
        endSequence();
        removeSequence(ppSequenceId);
    }

    @Override
    public void onSequenceCanceled(PostProcessRequest postProcessRequest) {
        mPostSavingStateManagerGroup.runCancel(postProcessRequest.getPpSequenceId(), null);
        removeSequence(postProcessRequest.getPpSequenceId());
    }

    @Override
    public void onSequenceEnded(int ppSequenceId, int dsMode) {
        removeSequence(ppSequenceId);
    }

    @Override
    public void onRequestStackEmpty() {
        // The counts don't change here; they are sent again so the listener sees current values
        // once the request stack is empty.
        notifySequenceCountChanged();
    }

    @Override
    public void onThreadEnded() {
        // Node chains and the GPPM manager are released before the status callback hears that the
        // thread ended.
        mPppNodeController.releaseNodeChain();
        mPostSavingStateManagerGroup.destroyGppmProcessingManager();
        ProcessorStatusCallback callback = mProcessorStatusCallback;
        if (callback != null) {
            callback.onPostProcessorEnded();
        }
    }
}
