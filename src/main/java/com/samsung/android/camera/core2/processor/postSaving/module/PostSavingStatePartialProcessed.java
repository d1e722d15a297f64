/*
 * Handles an image whose saving is split into a draft pass and a later complete pass, which may
 * arrive in either order. runDraft stores the draft image in the shared container, queues the
 * draft-side modules, runs them and then signals mDraftCond. runComplete, if the draft's SecMp uri
 * is not set yet, waits on that same condition for up to DRAFT_IMAGE_WAIT_TIME seconds before
 * queuing the Gppm task module. The three boolean flags carry the outcome of one pass to the
 * other. Each path ends by moving to COMPLETE or RECOVERY through the state-changed callback, or
 * by returning false.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.gppm.GppmProcessingManager;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import app.ar.drawing.CaptureStrings;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStatePartialProcessed extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingStatePartialComplete");
    /**
     * Wait limit in seconds, since it is paired with TimeUnit.SECONDS in the await below.
     */
    private static final int DRAFT_IMAGE_WAIT_TIME = 10;
    /**
     * Condition shared by the two passes: runDraft signals it and runComplete awaits it. Both
     * calls need the caller to hold the lock this condition belongs to, and neither method takes
     * that lock itself.
     */
    private final Condition mDraftCond;
    private final Supplier<GppmProcessingManager> mGppmProcessingManagerSupplier;
    /**
     * Set by runComplete when it stops waiting before runDraft has run. A later successful
     * runDraft reads it and hands the image to RECOVERY instead of signalling.
     */
    private boolean mIsDraftImageTimeout;
    /**
     * Set when runDraft's modules fail, so that a runComplete woken afterwards returns false
     * instead of running the Gppm task.
     */
    private boolean mIsRecoveredFromRunDraft;
    /**
     * Set only after the signal. It lets runComplete tell a real timeout apart from an await that
     * returned false after runDraft had already finished.
     */
    private boolean mIsRunDraftCalled;

    @Override
    public StateType getStateType() {
        return StateType.PARTIAL_PROCESSED;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    @Override
    public void recovery() {
        // pass
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> callback) {
        // The container is filled before any module is queued, because the modules below are built
        // without the image or bundle.
        mSavingInfoContainer.setImageBuffer(imageBuffer);
        mSavingInfoContainer.setDraftImageInfo(imageBuffer.getImageInfo());
        mSavingInfoContainer.setExtraBundle(extraBundle);

        // Modules are queued in this order and run together by the runModules call below.
        addModule(new PostSavingModuleSefInsert());
        addModule(new PostSavingModuleDraftWrite());
        addModule(new PostSavingModuleSecMpInsert(true));
        addModule(new PostSavingModuleRecoveryDataSave());
        addModule(new PostSavingModuleCallback(callback));

        boolean isRunModuleSuccess = runModules();

        if (isRunModuleSuccess) {
            // runComplete already gave up waiting, so the saved draft becomes the result through
            // RECOVERY. This early return skips the signal, and mIsRunDraftCalled stays false.
            if (mIsDraftImageTimeout) {
                PLog.i(TAG, "runDraft - draft image timeout, so recovery is in progress.");
                mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
                return false;
            }
        } else {
            // On failure the state still falls through to the signal, so a waiting runComplete
            // wakes, sees mIsRecoveredFromRunDraft and returns false.
            PLog.i(TAG, "runDraft - the db operation of the draft image failed, so recovery is in progress.");
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
            mIsRecoveredFromRunDraft = true;
        }

        mDraftCond.signal();
        mIsRunDraftCalled = true;
        return isRunModuleSuccess;
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> imageBufferSupplier,
                            Consumer<SavingInfoContainer> callback) {
        // The buffer from the supplier replaces the imageBuffer argument, which is not used here.
        // That supplied buffer is released once the draft pass returns.
        final ImageBuffer resultImageBuffer = imageBufferSupplier.get();
        final boolean isSucceededInDraftPart = runDraft(resultImageBuffer, extraBundle, callback);
        resultImageBuffer.release();
        return isSucceededInDraftPart;
    }

    @Override
    public boolean runCancel(Consumer<SavingInfoContainer> callback) {
        throw new UnsupportedOperationException("PostSavingStatePartialComplete cannot support runCancel");
    }

    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> callback) {
        PLog.i(TAG, "runComplete - gppm task mode : " + extraBundle.get(ExtraBundle.GPPM_TASK_MODE));
        // A null SecMp uri means the draft's database insert has not happened yet, so this pass
        // waits for runDraft.
        if (mSavingInfoContainer.getSecMpUri() == null) {
            PLog.i(TAG, "runComplete - wait for %d seconds because db operation of draft image is not performed.", DRAFT_IMAGE_WAIT_TIME);
            try {
                // Both the buffer and the bundle are replaced with new instances before the wait.
                // The timeout and recovery exits below release that buffer.
                imageBuffer = ImageBuffer.createFrom(imageBuffer);
                extraBundle = ExtraBundle.obtain(extraBundle);
                // await returns false on timeout, but that counts as a timeout only if runDraft
                // never ran. For example, if runDraft failed and signalled before this await
                // started, the wait ends false after 10 s. mIsRunDraftCalled is then true, so
                // execution reaches the mIsRecoveredFromRunDraft check and returns false.
                boolean isSignalled = mDraftCond.await(DRAFT_IMAGE_WAIT_TIME, TimeUnit.SECONDS);
                if (!isSignalled && !mIsRunDraftCalled) {
                    mIsDraftImageTimeout = true;
                    PLog.i(TAG, "runComplete - the waiting time for db operation of draft image is exceeded.");
                    imageBuffer.release();
                    return false;
                }
            } catch (Exception e) {
                PLog.e(TAG, "runComplete - Exception : " + e.getMessage());
                if (!mIsRunDraftCalled) {
                    mIsDraftImageTimeout = true;
                }
                return false;
            }

            // runDraft failed and has already switched the state to RECOVERY, so this pass does no
            // further work.
            if (mIsRecoveredFromRunDraft) {
                PLog.i(TAG, "runComplete - recovery has been performed on the runDraft function So return false.");
                imageBuffer.release();
                return false;
            }
        }

        // PostSavingStateRecovery reads this flag to decide whether the draft reprocessing modules
        // are needed.
        mSavingInfoContainer.setRunCompleteCalled(true);
        mSavingInfoContainer.setImageBuffer(imageBuffer);
        mSavingInfoContainer.setExtraBundle(extraBundle);
        addModule(new PostSavingModuleGppmTask(mGppmProcessingManagerSupplier.get()));
        boolean isRunModuleSuccess = runModules();

        if (isRunModuleSuccess) {
            mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
        } else {
            // Fallback : draft image
            ImageBuffer draftImageBuffer = loadImageBufferFromDraftFile();
            if (draftImageBuffer == null) {
                PLog.i(TAG, "runComplete - draftImageBuffer is null, so invalidate draft image from secmp db");
                invalidateDraftImageFromSecMPDB(mSavingInfoContainer.getSecMpUri());
                return false;
            }
            // Putting the draft buffer in the container means the RECOVERY state will not try to
            // reload it, since it reloads only when the buffer is null.
            mSavingInfoContainer.setImageBuffer(draftImageBuffer);
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
        }
        return isRunModuleSuccess;
    }

    public PostSavingStatePartialProcessed(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback callback,
                                    Condition draftCond, Supplier<GppmProcessingManager> gppmProcessingManagerSupplier) {
        super(savingInfoContainer, callback);
        mGppmProcessingManagerSupplier = gppmProcessingManagerSupplier;
        mDraftCond = draftCond;
        mIsRecoveredFromRunDraft = false;
    }

    /**
     * Sets the row's MEDIA_TYPE to MEDIA_TYPE_NONE. A failed update is only logged.
     */
    private void invalidateDraftImageFromSecMPDB(Uri secMpUri) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        if (!PostProcessDBHelper.updateToSecMpDB(mSavingInfoContainer.getContext(), secMpUri, contentValues)) {
            PLog.i(TAG, "invalidateDraftImageFromSecMPDB is failed : updating secMPUri(%s) is failed", secMpUri);
        }
    }

    /**
     * Returns null when the path, the draft image info or the file itself is missing. Otherwise it
     * returns a buffer sized to the file length, cast to int, and rewound so reading starts at the
     * first byte. On a read error the buffer is released and null is returned.
     */
    private ImageBuffer loadImageBufferFromDraftFile() {

        if (mSavingInfoContainer.getRealDraftImageFilePath() == null) {
            PLog.w(TAG, "loadImageBufferFromDraftFile is failed : RealDraftImageFilePath is null");
            return null;
        }

        if (mSavingInfoContainer.getDraftImageInfo() == null) {
            PLog.w(TAG, "loadImageBufferFromDraftFile is failed : getDraftImageInfo is null");
            return null;
        }

        File draftFile = mSavingInfoContainer.getRealDraftImageFilePath().toFile();
        if (!draftFile.exists()) {
            PLog.w(TAG, "loadImageBufferFromDraftFile is failed : draftFile is not exists");
            return null;
        }

        ImageBuffer imageBuffer = ImageBuffer.allocate((int) draftFile.length(), mSavingInfoContainer.getDraftImageInfo());
        try {
            imageBuffer.put(draftFile);
            imageBuffer.rewind();
        } catch (Exception e) {
            CaptureStrings.logError("loadImageBufferFromDraftFile is failed : ", e, TAG);
            imageBuffer.release();
            return null;
        }
        CLog.i(TAG, "loadImageBufferFromDraftFile : " + imageBuffer);
        return imageBuffer;
    }
}
