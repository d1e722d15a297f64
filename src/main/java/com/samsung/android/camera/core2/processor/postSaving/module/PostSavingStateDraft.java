/*
 * State reached after a draft image has been saved. A complete request stores the final buffer and
 * bundle, then runs validation, SEF insert, image write, media and SecMp updates, the completion
 * notice and temp removal. It moves to COMPLETE on success or to RECOVERY on failure. A cancel
 * removes temp data and moves to COMPLETE. Draft requests are ignored here.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStateDraft extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingStateDraft.class.getSimpleName());

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle,Consumer<SavingInfoContainer> completedCallback) {
        //NA
        return false;
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> copiedImageBufferSupplier,
                            Consumer<SavingInfoContainer> callback) {
        return false;
    }

    public PostSavingStateDraft(SavingInfoContainer savingInfo, PostSavingStateChangedCallback postSavingStateChangedCallback) {
        super(savingInfo, postSavingStateChangedCallback);
    }

    @Override
    public StateType getStateType() {
        return StateType.DRAFT;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Drops any queued modules and hands control to the RECOVERY state. runComplete calls this
     * when the module run fails.
     */
    @Override
    public void recovery() {
        mPostSavingModuleStore.clear();
        mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
    }

    @Override
    public boolean runCancel(Consumer<SavingInfoContainer> completedCallback) {
        // The state moves to COMPLETE whether or not temp removal succeeded. The result is only
        // returned to the caller.
        addModule(new PostSavingModuleRemoveTemp());
        boolean completed = runModules();
        mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
        return completed;
    }

    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> completedCallback) {
        // The container is updated before the GPPM check, so the buffer and bundle are already set
        // if the PARTIAL_PROCESSED state takes over.
        mSavingInfoContainer.setRunCompleteCalled(true);
        mSavingInfoContainer.setImageBuffer(imageBuffer);
        mSavingInfoContainer.setExtraBundle(extraBundle);
        // Any non-null GPPM_TASK_MODE value hands the request to PARTIAL_PROCESSED and returns
        // true without running modules.
        if (extraBundle.get(ExtraBundle.GPPM_TASK_MODE) != null) {
            PLog.i(TAG, "runComplete - switch to the PARTIAL_PROCESSED state for GPPM_TASK_MODE");
            mPostSavingStateChangedCallback.onStateChanged(StateType.PARTIAL_PROCESSED);
            return true;
        }
        addModule(new PostSavingModuleValidationCheck());
        addModule(new PostSavingModuleSefInsert());
        addModule(new PostSavingModuleImageWrite());
        addModule(new PostSavingModuleMpUpdate());
        addModule(new PostSavingModuleSecMpUpdate());
        addModule(new PostSavingModuleNotifyingComplete());
        addModule(new PostSavingModuleRemoveTemp());
        boolean completed = runModules();
        if (completed) {
            // The broadcast is sent only after success, because it reads media_id from the SecMp
            // record that the modules updated.
            sendBroadcastNewPicture();
            mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
        } else {
            recovery();
        }
        // The DNG pass runs after the main save, whether that save succeeded or failed.
        if (extraBundle.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION) != null) {
            processProExpertSaveOption(extraBundle);
        }
        return completed;
    }
}
