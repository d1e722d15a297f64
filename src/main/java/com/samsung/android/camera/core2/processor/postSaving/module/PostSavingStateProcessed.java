/*
 * Handles an image that needs no further processing. runDraft only queues the callback module,
 * runs it and then moves to COMPLETE. runCancel and runComplete do nothing and return false, and
 * recovery is empty.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStateProcessed extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingStateProcessed.class.getSimpleName());

    @Override
    public StateType getStateType() {
        return StateType.PROCESSED;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    @Override
    public void recovery() {
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> callback) {
        CLog.i(TAG, "PostSavingStateProcessed - runDraft E : " + mSavingInfoContainer);

        addModule(new PostSavingModuleCallback(callback));

        // The switch to COMPLETE happens whether or not the modules succeed, so a false result
        // still ends this state.
        boolean result = runModules();
        /** if you run process function, state is changed to complete state */
        mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);

        CLog.i(TAG, "PostSavingStateProcessed - runDraft X : " + result);

        return result;
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> imageBufferSupplier,
                            Consumer<SavingInfoContainer> callback) {
        /** imageBufferSupplier is ignored */
        return runDraft(imageBuffer, extraBundle, callback);
    }

    @Override
    public boolean runCancel(Consumer<SavingInfoContainer> callback) {
        // Cancelling is not possible at this point and is reported as false.
        return false;
    }

    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> callback) {
        return false;
    }

    public PostSavingStateProcessed(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback callback) {
        super(savingInfoContainer, callback);
    }
}
