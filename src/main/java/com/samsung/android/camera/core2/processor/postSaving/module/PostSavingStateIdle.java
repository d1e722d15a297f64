/*
 * Initial state of a save. A draft request writes a quick draft image, inserts the SecMp entry and
 * saves recovery data, then moves to DRAFT. A complete request with no earlier draft runs the
 * whole chain in one pass and moves to PROCESSED. Both paths move to RECOVERY on failure, and a
 * GPPM_TASK_MODE value in the bundle sends a complete request to PARTIAL_PROCESSED instead. Once
 * recovery() sets mNeedRecovery, the next draft request goes straight to RECOVERY without writing
 * anything.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStateIdle extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingStateIdle.class.getSimpleName());
    /**
     * Set by recovery() and read by forceRecovery when a draft request arrives.
     */
    boolean mNeedRecovery;

    public PostSavingStateIdle(SavingInfoContainer savingInfo, PostSavingStateChangedCallback postSavingStateChangedCallback) {
        super(savingInfo, postSavingStateChangedCallback);
    }

    /**
     * Stores the buffer and bundle so that the RECOVERY state has the data. Returning true tells
     * runDraft to stop without running modules.
     */
    private boolean forceRecovery(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        if (mNeedRecovery) {
            mSavingInfoContainer.setImageBuffer(imageBuffer);
            mSavingInfoContainer.setExtraBundle(extraBundle);
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
            return true;
        }
        return false;
    }

    @Override
    public StateType getStateType() {
        return StateType.IDLE;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    @Override
    public void recovery() {
        mNeedRecovery = true;
    }

    @Override
    public boolean runCancel(Consumer<SavingInfoContainer> completedCallback) {
        // Nothing has been written yet in this state, so a cancel only moves to COMPLETE.
        mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
        return true;
    }

    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> completedCallback) {
        mSavingInfoContainer.setRunCompleteCalled(true);
        mSavingInfoContainer.setImageBuffer(imageBuffer);
        mSavingInfoContainer.setExtraBundle(extraBundle);
        if (extraBundle.get(ExtraBundle.GPPM_TASK_MODE) != null) {
            PLog.i(TAG, "runComplete - switch to the PARTIAL_PROCESSED state for GPPM_TASK_MODE");
            mPostSavingStateChangedCallback.onStateChanged(StateType.PARTIAL_PROCESSED);
            return true;
        }
        // The modules run in this order on one container. Each sees the buffer left by the
        // previous one, for example the SEF-added buffer that the draft write and image write
        // receive.
        addModule(new PostSavingModuleValidationCheck());
        addModule(new PostSavingModuleSefInsert());
        addModule(new PostSavingModuleDraftWrite());
        addModule(new PostSavingModuleSecMpInsert(true));
        addModule(new PostSavingModuleRecoveryDataSave());
        addModule(new PostSavingModuleImageWrite());
        addModule(new PostSavingModuleMpUpdate());
        addModule(new PostSavingModuleSecMpUpdate());
        addModule(new PostSavingModuleNotifyingComplete());
        addModule(new PostSavingModuleRemoveTemp());

        boolean completed = runModules();
        if (completed) {
            sendBroadcastNewPicture();
            // A one-pass save moves to PROCESSED, whereas the Draft state moves to COMPLETE after
            // its own complete run.
            mPostSavingStateChangedCallback.onStateChanged(StateType.PROCESSED);
        } else {
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
        }
        if (extraBundle.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION) != null) {
            processProExpertSaveOption(extraBundle);
        }
        return completed;
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> completedCallback) {
        if (forceRecovery(imageBuffer, extraBundle)) {
            return false;
        }
        // The draft image info is stored separately from the buffer, which is cleared after a
        // successful draft.
        mSavingInfoContainer.setImageBuffer(imageBuffer);
        mSavingInfoContainer.setDraftImageInfo(imageBuffer.getImageInfo());
        mSavingInfoContainer.setExtraBundle(extraBundle);
        // The draft chain has no validation check. The callback module is queued last, so
        // completedCallback runs only if every earlier module finished without throwing.
        addModule(new PostSavingModuleSefInsert());
        addModule(new PostSavingModuleDraftWrite());
        addModule(new PostSavingModuleSecMpInsert(true));
        addModule(new PostSavingModuleRecoveryDataSave());
        addModule(new PostSavingModuleCallback(completedCallback));
        boolean completed = runModules();
        if (completed) {
            // The draft buffer is dropped after success, and the later complete request supplies
            // the final buffer.
            mSavingInfoContainer.clearImageBuffer();
            mPostSavingStateChangedCallback.onStateChanged(StateType.DRAFT);
        } else {
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
        }
        return completed;
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> copiedImageBufferSupplier,
                            Consumer<SavingInfoContainer> completedCallback) {
        // The copy from the supplier is used for the draft and released after runDraft returns.
        // The caller's original buffer is never passed to the modules.
        ImageBuffer copiedBufferForDraft = copiedImageBufferSupplier.get();
        boolean completed = runDraft(copiedBufferForDraft, extraBundle, completedCallback);
        copiedBufferForDraft.release();
        return completed;
    }
}
