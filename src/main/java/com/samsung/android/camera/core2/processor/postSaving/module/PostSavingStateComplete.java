/*
 * Terminal state of a save. Draft, cancel and complete requests do nothing and return false,
 * recovery does nothing, and no call here changes state again.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStateComplete extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingStateComplete.class.getSimpleName());

    /**
     * Nothing is written after completion. Returning false tells the caller that no module ran.
     */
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

    public PostSavingStateComplete(SavingInfoContainer savingInfo, PostSavingStateChangedCallback postSavingStateChangedCallback) {
        super(savingInfo, postSavingStateChangedCallback);
    }

    @Override
    public StateType getStateType() {
        return StateType.COMPLETE;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    /**
     * No recovery is attempted from the finished state, and no state change is reported.
     */
    @Override
    public void recovery() {
        // NA
    }

    @Override
    public boolean runCancel(Consumer<SavingInfoContainer> completedCallback) {
        //NA
        return false;
    }

    /**
     * A second complete request is ignored, and the stored buffer and bundle stay as they are.
     */
    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> completedCallback) {
        // NA
        return false;
    }
}
