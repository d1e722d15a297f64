/*
 * Runs one worker thread that takes post-process requests, grouped into sequences, off a shared
 * stack and hands each request to the thread callback for processing. It reports progress,
 * completion, cancellation and errors to the process callback and to the notification manager.
 * Producer threads call asPostProcessRequest or asPostProcessFileRequest, which enqueue under
 * mSequenceStackLock and signal mSequenceStackCondition. That wakes run() while it is blocked in
 * waitRequest or waitAndGetRequest. run() takes the first request of a sequence, screens out error
 * and deleted-image cases, then pulls that sequence's frames one by one until a result carries
 * data, an error stops it, or exit is requested. mErrorInSequence is reset when each sequence
 * starts, and endSequence reads it to choose how the sequence ends.
 */
package com.samsung.android.camera.core2.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.LowPowerMode;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.processor.gppm.GppmStateManager;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessStateManager;
import com.samsung.android.camera.core2.processor.postSaving.PostSavingStateManagerGroup;
import com.samsung.android.camera.core2.processor.util.DBLog;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.PostProcessorLoggingService;
import com.samsung.android.camera.core2.processor.util.PostProcessorLoggingServiceConnection;
import com.samsung.android.camera.core2.processor.work.worker.RecoveryDraftImageLegacyWorker;
import com.samsung.android.camera.core2.processor.work.worker.RemoveProcessTempFileWorker;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBufferPool;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.SemWrapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Post Process Worker Thread
 *
 * Mediate the {@link ProcessSequenceStack}, Post Process Thread state, and Post Process Interface
 */
public class PostProcessThread extends Thread {
    private static final CLog.Tag TAG = new CLog.Tag(PostProcessThread.class.getSimpleName());
    /**
     * Upper bound, in milliseconds, that waitForNextRequest waits for an in-flight request
     * creation before processing continues anyway.
     */
    private static final int CREATE_PPP_REQUEST_LATCH_WAIT_TIMEOUT_MILLIS = 500;

    /**
     * Static, so every instance and the static sendLoggingMessage share one connection; it is
     * bound in the constructor and unbound in endThread only when camera logging is enabled.
     */
    private static final PostProcessorLoggingServiceConnection LOGGING_SERVICE_CONNECTION = new PostProcessorLoggingServiceConnection();

    /**
     * Outcome of the current sequence, set while frames are processed and read by endSequence to
     * pick the complete, error or incomplete-merge path.
     */
    public enum ErrorInSequence {
        NONE,
        ERROR,
        INCOMPLETE_MERGE
    }

    private final Context mContext;
    private final PostProcessStateManager mPostProcessStateManager;
    private final PostSavingStateManagerGroup mPostSavingStateManagerGroup;
    private final PostProcessorThreadCallback mPostProcessorThreadCallback;
    /**
     * Shared between producer threads and the worker; every read or change of the stack goes
     * through mSequenceStackLock, except calls made from within endSequence's error and incomplete
     * branches.
     */
    private final ProcessSequenceStack<PostProcessRequest> mSequenceStack = new ProcessSequenceStack<>();
    private final ReentrantLock mSequenceStackLock = new ReentrantLock();
    /**
     * Signalled once per added request and signalled to all waiters by requestExit; waiters use
     * awaitUninterruptibly, so only these signals end a wait.
     */
    private final Condition mSequenceStackCondition = mSequenceStackLock.newCondition();
    private final PostProcessNotificationManager mPostProcessNotificationManager = new PostProcessNotificationManager();
    /**
     * Starts with count zero, so waitForNextRequest returns at once until a producer swaps in a
     * one-count latch while it builds a request.
     */
    private CountDownLatch mCreatePostProcessRequestLatch = new CountDownLatch(0);
    /**
     * Written by setOverHeatHint from any thread and copied into each request's extra bundle just
     * before that request is processed.
     */
    private int mLatestOverHeatHint;
    private ErrorInSequence mErrorInSequence;
    private boolean mEnablePPPDump = false;
    private boolean mEnableCameraLogging = false;
    /**
     * Recovery files found at construction, keyed by recovery directory; handed to the callback
     * once in startThread and then cleared.
     */
    private final Map<Path, List<Path>> mRecoveryPathMap = new ConcurrentHashMap<>();
    /**
     * Kernel thread id of the worker, recorded by initThread; stays zero if the thread-id
     * directory is missing or setup fails, and is reset to zero by endThread.
     */
    private int mThreadId;
    private Path mThreadIdFilePath;
    /**
     * Points at endThread until run() exits, then at a log-only lambda, so a later finalize does
     * not tear down bindings a second time.
     */
    private Runnable mEndThreadRunnable;
    /**
     * Optional external listener; each sender copies it to a local and checks for null before
     * calling, so it may be set or cleared at any time.
     */
    private ProcessCallback mProcessorCallback;

    public PostProcessThread(Context context, PostProcessStateManager postProcessStateManager,
            PostSavingStateManagerGroup postSavingStateManagerGroup, PostProcessorThreadCallback postProcessorThreadCallback) {
        mContext = context;
        mPostProcessStateManager = postProcessStateManager;
        mPostSavingStateManagerGroup = postSavingStateManagerGroup;
        mPostProcessorThreadCallback = postProcessorThreadCallback;

        // Teardown is wrapped in a runnable so that run() and finalize share one path and run()
        // can disarm it after the first call.
        mEndThreadRunnable = this::endThread;
        mPostProcessNotificationManager.bindService(mContext);

        // Debug settings are read only in debug mode; otherwise dumping and camera logging stay
        // off and no logging service is bound.
        if (DebugUtils.isDebugModeEnabled()) {
            checkEnableLogging();
        }

        // If the logging service cannot be bound, the notification binding made above is undone
        // before throwing, so a failed construction leaves no binding behind.
        if (mEnableCameraLogging && !mContext.bindService(new Intent(mContext, PostProcessorLoggingService.class),
                LOGGING_SERVICE_CONNECTION, Context.BIND_AUTO_CREATE)) {
            mPostProcessNotificationManager.unBindService(mContext);
            throw new InvalidOperationException("PostProcessor can't bind to PostProcessorLoggingService");
        }

        // Recovery scan and cleanup workers run synchronously on the constructing thread, before
        // the worker thread starts, so startThread can hand the scan result over.
        initRecoveryFilePathList();
        runWorkerLogic();

        setName("PostProcessThread");
    }

    /**
     * Used when the saved image of a sequence is already gone: it drains the sequence's remaining
     * frames, releases the first request's data and extra bundle, ends its notification and
     * reports the cancel, without starting the sequence.
     */
    private void cancelSequence(PostProcessRequest postProcessRequest) {
        PLog.i(TAG, "cancelSequence - Image is already deleted. ppSequence(id %d, dsMode %s)",
                postProcessRequest.getPpSequenceId(),
                DynamicShotMode.getDsModeName(postProcessRequest.getDsMode()));

        removeRemainingRequests(postProcessRequest);
        endRequest(postProcessRequest);
        postProcessRequest.getExtraBundle().release();

        mPostProcessNotificationManager.sequenceEnd(postProcessRequest.getPpSequenceId());
        mPostProcessorThreadCallback.onSequenceCanceled(postProcessRequest);
    }

    private void checkEnableLogging() {
        mEnablePPPDump = DebugUtils.isCameraPppDumpEnabled();
        mEnableCameraLogging = DebugUtils.isPostProcessorLoggingEnabled();
        PLog.i(TAG, "checkEnableLogging : mEnablePPPDump = %b, mEnableCameraLogging = %b",
                mEnablePPPDump, mEnableCameraLogging);
    }

    private void completeSequence(int ppSequenceId) {
        PLog.i(TAG, "completeSequence - ppSequence(id %d)", ppSequenceId);

        mPostProcessNotificationManager.sequenceEnd(ppSequenceId);
    }

    /**
     * Releases the request's payload; run() calls this in a finally block after every processing
     * attempt, which is why getValidProcessResult copies a shared buffer.
     */
    private void endRequest(PostProcessRequest postProcessRequest) {
        postProcessRequest.releaseData();
    }

    /**
     * Tells the thread callback first, then ends the sequence according to mErrorInSequence; the
     * notification is hidden only when no sequence is left on the stack.
     */
    private void endSequence(int ppSequenceId, int dsMode) {
        PLog.i(TAG, "PostProcessThread - end sequence(id %d, dsMode 0x%X, errorInSequence %s)",
                ppSequenceId, dsMode, mErrorInSequence);

        mPostProcessorThreadCallback.onSequenceEnded(ppSequenceId, dsMode);
        switch (mErrorInSequence) {
            case NONE:
                completeSequence(ppSequenceId);
                break;
            case ERROR:
                errorSequence(ppSequenceId, dsMode);
                break;
            case INCOMPLETE_MERGE:
                incompleteSequence(ppSequenceId);
                break;
            default:
                break;
        }

        // Emptiness is checked under the lock because producers may add requests concurrently; the
        // stack-empty callback fires only after the last sequence is drained.
        mSequenceStackLock.lock();
        try {
            if (mSequenceStack.isEmpty()) {
                mPostProcessNotificationManager.hideNotification();
                mPostProcessorThreadCallback.onRequestStackEmpty();
            }
        } finally {
            mSequenceStackLock.unlock();
        }
    }

    private void endSequenceOfRequest(PostProcessRequest postProcessRequest) {
        endSequence(postProcessRequest.getPpSequenceId(), postProcessRequest.getDsMode());
    }

    /**
     * Releases the thread-level resources: reports the thread end, deletes the thread-id marker
     * file, and unbinds the notification service and, if it was bound, the logging service.
     */
    private void endThread() {
        PLog.i(TAG, "PostProcessThread - endThread thread id(%d)", mThreadId);
        mPostProcessorThreadCallback.onThreadEnded();
        mThreadId = 0;
        try {
            // A failure to delete the marker file is only logged, so the service unbinding below
            // still runs.
            FileUtils.deleteFiles(mThreadIdFilePath);
        } catch (Exception e) {
            PLog.w(TAG, "PostProcessThread - endThread deleteFiles failed (%s)", e.toString());
        }
        mPostProcessNotificationManager.unBindService(mContext);
        if (mEnableCameraLogging) {
            mContext.unbindService(LOGGING_SERVICE_CONNECTION);
        }
    }

    /**
     * Reports a failed sequence to both callbacks and forces the stack to treat the current
     * sequence as complete, so that its leftover frames do not stall later polling.
     */
    private void errorSequence(int ppSequenceId, int dsMode) {
        PLog.e(TAG, "errorSequence - ppSequence(id %d, dsMode 0x%X)", ppSequenceId, dsMode);

        mPostProcessorThreadCallback.onSequenceError(ppSequenceId, dsMode);
        mSequenceStack.setForcedCurrentSequenceComplete();
        mPostProcessNotificationManager.sequenceEnd(ppSequenceId);
        sendProcessErrorCallback(ppSequenceId);
    }

    /**
     * Non-blocking poll under the lock; waitAndGetFirstRequest calls it only after waitRequest has
     * seen a non-empty stack.
     */
    private PostProcessRequest getRequest() {
        mSequenceStackLock.lock();
        try {
            return mSequenceStack.pollProcessRequest();
        } finally {
            mSequenceStackLock.unlock();
        }
    }

    /**
     * When the callback returns the very buffer object held by the request, the buffer is copied
     * into a new result carrying the request's key, bundle, sequence id and counts, because
     * endRequest releases the request's buffer afterwards. A distinct or null buffer passes
     * through unchanged.
     */
    private ProcessResult<ImageBuffer> getValidProcessResult(PostProcessRequest postProcessRequest,
            ProcessResult<ImageBuffer> processResult) {
        ImageBuffer processResultBuffer = processResult.getData();
        ImageBuffer postProcessRequestBuffer = postProcessRequest.getData();

        if (processResultBuffer != null && processResultBuffer == postProcessRequestBuffer) {
            PLog.i(TAG, "request and result's buffer are the same." +
                    " copy buffer to prevent postProcessRequest's buffer release");
            ImageBuffer buffer = ImageBuffer.createFrom(postProcessRequestBuffer);
            return new ProcessResult<>(postProcessRequest.getNodeChainKey(), buffer, postProcessRequest.mBundle,
                    postProcessRequest.mPpSequenceId, postProcessRequest.mCurrentProcessCount,
                    postProcessRequest.mTotalProcessCount);
        } else {
            return processResult;
        }
    }

    /**
     * Ends a sequence that completed with a partial merge; like errorSequence it forces the
     * stack's current sequence complete, but it sends no error callback.
     */
    private void incompleteSequence(int ppSequenceId) {
        PLog.i(TAG, "incompleteSequence - ppSequence(id %d)", ppSequenceId);

        mSequenceStack.setForcedCurrentSequenceComplete();
        mPostProcessNotificationManager.sequenceEnd(ppSequenceId);
    }

    /**
     * Builds mRecoveryPathMap with one entry per recovery directory, mapping it to that
     * directory's file list; a directory seen twice keeps its last list.
     */
    private void initRecoveryFilePathList() {
        PLog.i(TAG, "initRecoveryFilePathList E");
        for (Path recoveryDirPath : RecoveryProcessManager.getRecoveryDirPathList()) {
            mRecoveryPathMap.put(recoveryDirPath, RecoveryProcessManager.getRecoveryFilePathList(mContext, recoveryDirPath));
        }
        PLog.i(TAG, "initRecoveryFilePathList X");
    }

    /**
     * Records the worker's thread id in a marker file inside the secure thread-id directory; any
     * exception is logged and leaves the marker unset, and processing still goes on.
     */
    private void initThread() {
        try {
            Path tidDirectoryPath = FileUtils.SECURE_VENDOR_PPP_TID_DIRECTORY_PATH;

            // Without the directory the method returns early, so mThreadId stays zero and
            // mThreadIdFilePath stays null for endThread.
            if (!Files.exists(tidDirectoryPath)) {
                PLog.i(TAG, "PostProcessThread - initThread is skipped : VENDOR_PPP_TID_DIRECTORY does not exist.");
                return;
            }

            // delete others files in 'PPP_TID'
            FileUtils.deleteDirectory(tidDirectoryPath, true);

            mThreadId = android.os.Process.myTid();
            // A thread id of 1234 gives a file named PPP_1234; the fixed locale keeps the number
            // in plain ASCII digits whatever the device locale is.
            mThreadIdFilePath = tidDirectoryPath.resolve(String.format(Locale.UK, "PPP_%d", mThreadId));
            FileUtils.createFile(mThreadIdFilePath);
        } catch (Exception e) {
            PLog.w(TAG, "PostProcessThread - initThread failed (%s)", e.toString());
            return;
        }

        PLog.i(TAG, "PostProcessThread - initThread : thread id(%d), user id(%d)",
                mThreadId, SemWrapper.semGetMyUserId());
    }

    /**
     * Predicate given to addFirstProcessRequest when a pending-mode request is added at the front
     * of the stack.
     */
    private static boolean isNotPendingDsRequest(PostProcessRequest postProcessRequest) {
        return !DynamicShotUtils.isPendingRequestDsMode(postProcessRequest.getDsMode());
    }

    /**
     * Debug dump of every stacked sequence; the caller must hold mSequenceStackLock, because the
     * method walks the stack's iterator.
     */
    private void printPostProcessState() {
        ProcessSequenceStack<PostProcessRequest> sequenceStack = mSequenceStack;
        int totalRemainFrames = 0;
        int totalRequiredFrames = 0;
        Iterator<ProcessSequenceStack.Sequence<PostProcessRequest>> sequenceIterator = sequenceStack.getSequenceIterator();

        PLog.i(TAG, "============================================================ [PPP STATE] ============================================================");
        while (sequenceIterator.hasNext()) {
            ProcessSequenceStack.Sequence<PostProcessRequest> sequence = sequenceIterator.next();
            int sequenceSize = sequence.size();
            // Sequences with no queued frames are skipped, since their first element is read for
            // the sequence details.
            if (sequenceSize == 0) {
                continue;
            }
            // The first queued request supplies the sequence details; a missing size is shown as 0
            // X 0 and a missing shooting mode as 0.
            PostProcessRequest postProcessRequest = sequence.get(0);
            int ppSequenceId = postProcessRequest.getPpSequenceId();
            int dsMode = postProcessRequest.getDsMode();
            int dsExtraInfo = postProcessRequest.getDsExtraInfo();
            Size imageSize = Optional.ofNullable(postProcessRequest.getImageInfo()
                    .getSize())
                    .orElse(new Size(0, 0));
            int shootingMode = Optional.ofNullable((Integer) SemCaptureResult.get(postProcessRequest.getImageInfo().getCaptureMetadata(),
                            SemCaptureResult.CONTROL_SHOOTING_MODE))
                    .orElse(0);
            int requiredFrames = postProcessRequest.mTotalProcessCount;

            int memoryProcessRequests = 0;
            int fileProcessRequests = 0;
            // Frames whose saving type is neither MEMORY nor FILE are counted in neither column.
            for (int i = 0; i < sequenceSize; i++) {
                if (sequence.get(i).getSavingType() == PostProcessRequest.SavingType.MEMORY) {
                    ++memoryProcessRequests;
                } else if (sequence.get(i).getSavingType() == PostProcessRequest.SavingType.FILE) {
                    ++fileProcessRequests;
                }
            }

            // A sequence with 3 queued frames out of 5 adds 3 to the remaining total and 5 to the
            // required total.
            totalRequiredFrames = totalRequiredFrames + requiredFrames;
            totalRemainFrames = totalRemainFrames + sequenceSize;

            PLog.i(TAG, "[PPP STATE] process(ppSequence id %d) - shootingMode: %d, dsMode: %s, dsExtraInfo: 0x%X, " +
                            "size: %d X %d, remained frames count: %d, total frames count: %d, memory frames: %d, file frames: %d",
                    ppSequenceId, shootingMode, DynamicShotMode.getDsModeName(dsMode), dsExtraInfo,
                    imageSize.getWidth(), imageSize.getHeight(),
                    sequenceSize, requiredFrames, memoryProcessRequests, fileProcessRequests);
        }

        PLog.i(TAG, "[PPP STATE] Stacked sequences: %d, remained frames count: %d, total frames count: %d",
                sequenceStack.sequenceSize(), totalRemainFrames, totalRequiredFrames);
        PLog.i(TAG, "============================================================ [PPP STATE] ============================================================");
    }

    /**
     * Called when a result carries data. If the finishing request is an error request, which
     * happens only after an incomplete-merge continue in run(), full progress is reported and the
     * outcome is marked INCOMPLETE_MERGE.
     */
    private void processInComplete(PostProcessRequest postProcessRequest, ProcessResult<ImageBuffer> processResult) {
        if (postProcessRequest.isErrorRequest()) {
            sendProcessProgressCallback(processResult, CalculationUtils.percentage(postProcessRequest.getTotalProcessCount(),
                    postProcessRequest.getTotalProcessCount()));
            mErrorInSequence = ErrorInSequence.INCOMPLETE_MERGE;
        }

        // The processed option defaults to 0 when the extra bundle does not hold it.
        int processedOption = Optional.ofNullable((Integer) postProcessRequest.getExtraBundle()
                .get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0);

        mPostProcessorThreadCallback.onSequenceCompleted(postProcessRequest.getResultFile(),
                postProcessRequest.getCamCapability(), processResult, processedOption);
    }

    /**
     * Marks the sequence as failed and drains its unprocessed frames, so that the next poll starts
     * on a fresh sequence.
     */
    private void processInError(PostProcessRequest postProcessRequest) {
        mErrorInSequence = ErrorInSequence.ERROR;

        // For a super-night mode, a failure on the last frame still sends onProcessCompleted, with
        // null data, so that the listener gets a completion for that capture.
        if (postProcessRequest.getCurrentProcessCount() == postProcessRequest.getTotalProcessCount()
                && DynamicShotUtils.isSuperNightDsMode(postProcessRequest.getDsMode())) {
            ProcessCallback processCallback = mProcessorCallback;
            if (processCallback != null) {
                PLog.w(TAG, "PostProcessThread - onProcessCompleted : exception during super night processing (ppSequence id %d)",
                        postProcessRequest.getPpSequenceId());
                processCallback.onProcessCompleted(new ProcessResult<>(postProcessRequest.getNodeChainKey(), null,
                        postProcessRequest.mBundle, postProcessRequest.mPpSequenceId,
                        postProcessRequest.getCurrentProcessCount(), postProcessRequest.getTotalProcessCount()),
                        postProcessRequest.getResultFile());
            }
        }

        removeRemainingRequests(postProcessRequest);
    }

    /**
     * We can't process remaining requests during <b>internal error</b> during sequence.
     * Remove them here and then end sequence gracefully
     * @param processErrorRequest Error request
     */
    private void removeRemainingRequests(PostProcessRequest processErrorRequest) {
        // An error request is the last thing its producer sends for a sequence, so nothing further
        // is drained.
        if (processErrorRequest.isErrorRequest()) {
            PLog.e(TAG, "removeRemainingRequests - exception during processing error request(ppSequence id %d)",
                    processErrorRequest.getPpSequenceId());
            return;
        }
        // With 5 total and 2 current, 3 more requests are pulled and released; each pull may block
        // until the producer supplies it.
        int leftRequestCount = processErrorRequest.getTotalProcessCount() - processErrorRequest.getCurrentProcessCount();
        for (int i = 0; i < leftRequestCount; i++) {
            PLog.e(TAG, "removeRemainingRequests - leftRequestCount = %d/%d", i, leftRequestCount);
            PostProcessRequest flushRequest = waitAndGetRequest();
            // Null means exit was requested while the stack was empty, so draining stops early.
            if (flushRequest == null) {
                PLog.e(TAG, "removeRemainingRequests - abnormal case : flushRequest is null");
                break;
            }
            endRequest(flushRequest);

            // An error request ends the producer's sequence early, so no more frames of it will
            // arrive.
            if (flushRequest.isErrorRequest()) {
                PLog.e(TAG, "removeRemainingRequests - detect error request(ppSequence id %d, dsMode %s, reason %s)" +
                                " during internal error",
                        processErrorRequest.getPpSequenceId(),
                        DynamicShotMode.getDsModeName(processErrorRequest.getDsMode()),
                        processErrorRequest.getErrorReason());
                break;
            }
        }
    }

    /**
     * Runs the draft-image recovery logic and then the temp-file cleanup logic inline, with the
     * current time as the cleanup reference.
     */
    private void runWorkerLogic() {
        PLog.i(TAG, "runWorkerLogic E");
        new RecoveryDraftImageLegacyWorker.Logic(mContext).doWork();
        new RemoveProcessTempFileWorker.Logic(mContext, System.currentTimeMillis()).doWork();
        PLog.i(TAG, "runWorkerLogic X");
    }

    /**
     * Forwards a message to the shared logging connection; callers use it only when camera logging
     * is enabled.
     */
    public static void sendLoggingMessage(int what, int arg1, int arg2, Object obj) {
        LOGGING_SERVICE_CONNECTION.sendMessage(what, arg1, arg2, obj);
    }

    private void sendProcessErrorCallback(int ppSequenceId) {
        ProcessCallback processCallback = mProcessorCallback;
        if (processCallback != null) {
            processCallback.onProcessError(ppSequenceId);
        } else {
            PLog.w(TAG, "can't invoke onProcessError, callback is null");
        }
    }

    private void sendProcessProgressCallback(ProcessResult<ImageBuffer> processResult, int progressPercentage) {
        ProcessCallback processCallback = mProcessorCallback;
        if (processCallback != null) {
            processCallback.onProcessProgress(processResult, progressPercentage);
        } else {
            PLog.w(TAG, "can't invoke onProcessProgress, callback is null");
        }
    }

    /**
     * Moves the state manager into processing, starts the sequence notification, marks the GPPM
     * state as STARTED and informs the thread callback. mErrorInSequence is reset last so that the
     * new sequence starts clean.
     */
    private void startSequence(PostProcessRequest postProcessRequest) {
        mPostProcessStateManager.processSequence();
        mPostProcessNotificationManager.sequenceStart(postProcessRequest.getPpSequenceId());
        GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.STARTED);

        PLog.i(TAG, "PostProcessThread - start sequence(id %d, dsMode %s, dsExtraInfo %s)",
                postProcessRequest.getPpSequenceId(),
                DynamicShotMode.getDsModeName(postProcessRequest.getDsMode()),
                DynamicShotExtraInfo.getDsExtraInfoList(postProcessRequest.getDsExtraInfo()).toString()
        );

        mPostProcessorThreadCallback.onSequencePrepared(postProcessRequest);

        mErrorInSequence = ErrorInSequence.NONE;
    }

    /**
     * The map is passed as a read-only view backed by the field and cleared right after, so the
     * callback sees the entries only during this call.
     */
    private void startThread() {
        mPostProcessorThreadCallback.onThreadStarted(Collections.unmodifiableMap(mRecoveryPathMap));
        mRecoveryPathMap.clear();
    }

    /**
     * Sets the GPPM state to READY and reads back the sec_mp_id placed in the bundle. The matching
     * sequence is moved to the last position of the stack; a missing id or a negative sequence id
     * leaves the stack unchanged.
     */
    private void updateGppmStateToReady() {
        Bundle gppmStateBundle = new Bundle();
        GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.READY, gppmStateBundle);
        String secMpId = gppmStateBundle.getString("sec_mp_id");
        if (secMpId == null) {
            DBLog.w(TAG, "updateGppmStateToReady - sec_mp_id is null");
            return;
        }
        int ppSequenceId = mPostSavingStateManagerGroup.getPpSequenceIdFromSecMpId(secMpId);
        if (ppSequenceId < 0) {
            DBLog.w(TAG, "updateGppmStateToReady - not found sequence id from " + secMpId);
            return;
        }
        DBLog.i(TAG, "updateGppmStateToReady - ppSequenceId : " + ppSequenceId + ", secMpId : " + secMpId);
        mSequenceStackLock.lock();
        try {
            mSequenceStack.moveSequenceToLast(ppSequenceId);
        } finally {
            mSequenceStackLock.unlock();
        }
    }

    /**
     * Rule for callback results: before the last frame the data must be null, and on the last
     * frame it must be present. For example, 2 of 5 with data throws, and 5 of 5 without data
     * throws. run() catches the exception and sends it to processInError.
     */
    private void verifyProcessResult(ProcessResult<ImageBuffer> processResult) {
        int currentProcessCount = processResult.getCurrentProcessCount();
        int totalProcessCount = processResult.getTotalProcessCount();
        if (currentProcessCount < totalProcessCount) {
            if (processResult.getData() != null) {
                throw new IllegalArgumentException("processResult data must be null" +
                        " when currentProcessCount is less than totalProcessCount");
            }
        } else {
            if (processResult.getData() == null) {
                throw new IllegalArgumentException("processResult data must not be null" +
                        " when currentProcessCount is equal with totalProcessCount");
            }
        }
    }

    /**
     * Blocks until a sequence can start or exit is requested (null); the GPPM update happens
     * between the wait and the poll, so it can reorder sequences before the first one is taken.
     */
    private PostProcessRequest waitAndGetFirstRequest() {
        if (!waitRequest()) {
            return null;
        }
        updateGppmStateToReady();
        return getRequest();
    }

    /**
     * Blocks for the next frame of any kind, including pending-mode requests; it returns null only
     * when the stack is empty and exit has been requested.
     */
    private PostProcessRequest waitAndGetRequest() {
        mSequenceStackLock.lock();
        try {
            PostProcessRequest postProcessRequest;
            while ((postProcessRequest = mSequenceStack.pollProcessRequest()) == null) {
                if (mPostProcessStateManager.checkExitRequested()) {
                    return null;
                }

                PLog.w(TAG, "PostProcessThread - waitAndGetRequest await");
                mSequenceStackCondition.awaitUninterruptibly();
            }
            return postProcessRequest;
        } finally {
            mSequenceStackLock.unlock();
        }
    }

    /**
     * Lets the worker wait while a producer is still building a request, so that the callback sees
     * the newest state; a timeout or an interrupt is only logged.
     */
    private void waitForNextRequest() {
        try {
            if (!mCreatePostProcessRequestLatch.await(CREATE_PPP_REQUEST_LATCH_WAIT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                PLog.w(CLog.PERFORMANCE_TAG, "PostProcessThread - can't wait for creating Post Process Request is done for %d ms",
                        CREATE_PPP_REQUEST_LATCH_WAIT_TIMEOUT_MILLIS);
            }
        } catch (InterruptedException e) {
            PLog.w(CLog.PERFORMANCE_TAG, "Interrupted while waiting Create PostProcessRequest latch.");
        }
    }

    /**
     * Returns true once the stack holds a request that may start, and false only when the stack is
     * empty and exit has been requested.
     */
    private boolean waitRequest() {
        mSequenceStackLock.lock();
        try {
            while (true) {
                if (!mSequenceStack.isEmpty()) {
                    // a pending ds mode request at the head keeps waiting unless exit is requested
                    if (!mPostProcessStateManager.isExitRequested() && mSequenceStack.peekProcessRequest() != null
                            && DynamicShotUtils.isPendingRequestDsMode(mSequenceStack.peekProcessRequest().getDsMode())) {
                        PLog.w(TAG, "PostProcessThread - waitAndGetFirstRequest await and cancel notification : specific ds mode");
                        mPostProcessNotificationManager.hideNotification();
                        mSequenceStackCondition.awaitUninterruptibly();
                        continue;
                    }
                    return true;
                }

                if (mPostProcessStateManager.checkExitRequested()) {
                    return false;
                }

                PLog.w(TAG, "PostProcessThread - waitAndGetFirstRequest await : stack is empty");
                mSequenceStackCondition.awaitUninterruptibly();
            }
        } finally {
            mSequenceStackLock.unlock();
        }
    }

    /**
     * Pending-mode requests go to the front of the stack using isNotPendingDsRequest; all others
     * are added normally. The first frame of a sequence (current count 1) registers the sequence
     * with the notification manager, and signal wakes the single worker.
     */
    public void addPostProcessRequestAndNotify(PostProcessRequest postProcessRequest) {
        mSequenceStackLock.lock();
        try {
            if (DynamicShotUtils.isPendingRequestDsMode(postProcessRequest.getDsMode())) {
                mSequenceStack.addFirstProcessRequest(postProcessRequest, PostProcessThread::isNotPendingDsRequest);
            } else {
                mSequenceStack.addProcessRequest(postProcessRequest);
            }

            if (postProcessRequest.getCurrentProcessCount() == 1) {
                mPostProcessNotificationManager.sequenceAdd(postProcessRequest.getPpSequenceId(),
                        DynamicShotUtils.isPendingRequestDsMode(postProcessRequest.getDsMode()));
            }

            mSequenceStackCondition.signal();
        } finally {
            mSequenceStackLock.unlock();
        }
    }

    /**
     * The latch is replaced before the request is built and counted down in finally, so a waiting
     * worker is released even when building throws; in that case the exception propagates and
     * nothing is enqueued.
     */
    public void asPostProcessFileRequest(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey,
                                         ProcessRequest<ImageFile> fileProcessRequest, DirectBufferPool bufferPool) {
        PostProcessRequest postProcessRequest;
        try {
            mCreatePostProcessRequestLatch = new CountDownLatch(1);
            postProcessRequest = PostProcessRequest.asPostProcessFileRequest(nodeChainKey, fileProcessRequest, bufferPool);
        } finally {
            mCreatePostProcessRequestLatch.countDown();
        }

        addPostProcessRequestAndNotify(postProcessRequest);
    }

    /**
     * @param processRequest     The process request to be added in {@link ProcessSequenceStack}. Not null.
     */
    public void asPostProcessRequest(NodeChain.Key<ImageBuffer, ImageBuffer> nodeChainKey, ProcessRequest<ImageBuffer> processRequest,
                                     DirectBufferPool bufferPool, DirectBufferPool coreOperationMode) {
        PostProcessRequest postProcessRequest;
        try {
            mCreatePostProcessRequestLatch = new CountDownLatch(1);
            postProcessRequest = PostProcessRequest.asPostProcessRequest(
                    nodeChainKey, processRequest, bufferPool, coreOperationMode, mContext.getFilesDir()
            );
        } finally {
            mCreatePostProcessRequestLatch.countDown();
        }
        addPostProcessRequestAndNotify(postProcessRequest);
    }

    @Override
    public void finalize() {
        PLog.i(TAG, "PostProcessThread - finalize");
        mEndThreadRunnable.run();
    }

    public int getThreadId() {
        return mThreadId;
    }

    public boolean isEnableCameraLogging() {
        return mEnableCameraLogging;
    }

    /**
     * The exit flag is set before signalAll, so every woken waiter sees it when it checks for
     * exit.
     */
    public void requestExit() {
        PLog.i(TAG, "PostProcessThread - requestExit");
        mPostProcessStateManager.exit();
        try {
            mSequenceStackLock.lock();
            mSequenceStackCondition.signalAll();
        } finally {
            mSequenceStackLock.unlock();
        }
    }

    @Override
    public void run() {
        // The marker file and the recovery handoff both happen on the worker thread before any
        // request is taken.
        initThread();
        startThread();

        while (true) {
            PostProcessRequest postProcessRequest = waitAndGetFirstRequest();

            // A null request means exit was requested with nothing left to start.
            if (postProcessRequest == null) {
                mEndThreadRunnable.run();
                mEndThreadRunnable = () -> PLog.i(TAG, "EndThread has already been called.");
                PLog.w(TAG, "PostProcessThread - exit thread");
                return;
            }

            if (postProcessRequest.isErrorRequest()) { //report the error without starting the sequence
                PLog.e(TAG, "PostProcessThread - detect error request(ppSequence id %d, dsMode %s, reason %s)," +
                                " when start Sequence",
                        postProcessRequest.getPpSequenceId(),
                        DynamicShotMode.getDsModeName(postProcessRequest.getDsMode()),
                        postProcessRequest.getErrorReason());
                // The sequence was never started, so the error is reported directly and GPPM
                // returns to STOPPED.
                errorSequence(postProcessRequest.getPpSequenceId(), postProcessRequest.getDsMode());
                GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.STOPPED);
                continue;
            }

            // If the image this sequence saves to has been completely deleted, its frames are
            // discarded instead of processed.
            if (PostProcessDBHelper.isDeletedCompletely(mContext,
                    mPostSavingStateManagerGroup.getSecMpUriFromSequenceId(postProcessRequest.getPpSequenceId()))) {
                cancelSequence(postProcessRequest);
                GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.STOPPED);
                continue;
            }

            startSequence(postProcessRequest);

            //Process NodeChain
            ProcessResult<ImageBuffer> processResult;
            // Each pass processes one frame of the sequence; it ends on a result with data, on a
            // processing exception, on exit, or on an error request that cannot be merged.
            do {
                try {
                    PLog.i(CLog.PERFORMANCE_TAG,
                            "Capture - PostProcessor Process(ppSequenceId %d, processCount %d/%d, dsMode %s) : Start[%d]",
                            postProcessRequest.getPpSequenceId(),
                            postProcessRequest.getCurrentProcessCount(), postProcessRequest.getTotalProcessCount(),
                            DynamicShotMode.getDsModeName(postProcessRequest.getDsMode()),
                            System.currentTimeMillis());

                    waitForNextRequest();

                    postProcessRequest.getExtraBundle().put(ExtraBundle.REALTIME_OVER_HEAT_HINT, mLatestOverHeatHint);
                    processResult = mPostProcessorThreadCallback.onSequenceProcessing(postProcessRequest);

                    PLog.i(CLog.PERFORMANCE_TAG, "Capture - PostProcessor Process : End[%d]", System.currentTimeMillis());

                    // Error requests produce results that do not follow the frame-count rule, so
                    // they are not checked.
                    if (!postProcessRequest.isErrorRequest()) {
                        verifyProcessResult(processResult);
                    }

                    processResult = getValidProcessResult(postProcessRequest, processResult);
                } catch (IllegalArgumentException | InvalidOperationException e) {
                    PLog.e(TAG, "PostProcessThread - error occurred during ppSequenceId %d, processCount %d/%d, dsMode %s : %s",
                            postProcessRequest.getPpSequenceId(),
                            postProcessRequest.getCurrentProcessCount(), postProcessRequest.getTotalProcessCount(),
                            DynamicShotMode.getDsModeName(postProcessRequest.getDsMode()),
                            e.toString());
                    // The request is still released by the finally block below; the extra bundle
                    // is released here because the loop stops at this point.
                    processInError(postProcessRequest);
                    postProcessRequest.getExtraBundle().release();
                    break;
                } finally {
                    endRequest(postProcessRequest);
                }

                // The dump walks the stack, so it takes the same lock that producers use.
                if (mEnablePPPDump) {
                    mSequenceStackLock.lock();
                    try {
                        printPostProcessState();
                    } finally {
                        mSequenceStackLock.unlock();
                    }
                }

                if (mEnableCameraLogging && !postProcessRequest.isErrorRequest()) {
                    sendLoggingMessage(12, 0, 0, postProcessRequest);
                }

                sendProcessProgressCallback(processResult, CalculationUtils.percentage(postProcessRequest.getCurrentProcessCount(),
                        postProcessRequest.getTotalProcessCount()));

                // Data present means the final frame or a merged result; verifyProcessResult
                // guarantees that data is absent before the last frame.
                if (processResult.getData() != null) { // process completed
                    processInComplete(postProcessRequest, processResult);
                    break;
                }

                //process incomplete
                postProcessRequest = waitAndGetRequest();

                if (postProcessRequest == null) {
                    PLog.e(TAG, "PostProcessThread - abnormal case : request is null");
                    break;
                }

                if (postProcessRequest.isErrorRequest()) {
                    PLog.e(TAG, "PostProcessThread - detect error request(ppSequence id %d, dsMode %s, reason %s) in sequence",
                            postProcessRequest.getPpSequenceId(),
                            DynamicShotMode.getDsModeName(postProcessRequest.getDsMode()),
                            postProcessRequest.getErrorReason());
                    // For modes that support incomplete merge, the loop goes on and processes the
                    // error request itself, whose result then goes through processInComplete and
                    // marks the sequence INCOMPLETE_MERGE.
                    if (NodeFeatureUtil.isSupportIncompleteMerge(postProcessRequest.getDsMode())) {
                        continue;
                    } else {
                        mErrorInSequence = ErrorInSequence.ERROR;
                        break;
                    }
                }
            } while (true);

            //End sequence
            Optional.ofNullable(postProcessRequest).ifPresent(this::endSequenceOfRequest);

            GppmStateManager.updateStateTo(mContext, GppmStateManager.GppmState.STOPPED);
        }

    }

    /**
     * Stores the thermal hint for the next processed request; it is not applied to a request
     * already in progress.
     */
    public void setOverHeatHint(int thermalStatus) {
        PLog.i(TAG, "setOverHeatHint : " + thermalStatus);
        mLatestOverHeatHint = thermalStatus;
        if (mEnableCameraLogging) {
            sendLoggingMessage(4, 0, 0, LowPowerMode.valueOf(mLatestOverHeatHint).toString());
        }
    }

    public void setProcessorCallback(ProcessCallback processCallback) {
        mProcessorCallback = processCallback;
    }
}
