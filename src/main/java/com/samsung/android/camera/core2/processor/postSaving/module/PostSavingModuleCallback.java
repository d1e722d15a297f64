/*
 * Wraps a Consumer of SavingInfoContainer as a post-saving module, so any single step can be
 * placed in the module chain.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

import java.util.function.Consumer;

/**
 * This class provides ability to provide some functions as a module.
 *
 */
public class PostSavingModuleCallback extends PostSavingModule {
    private final Consumer<SavingInfoContainer> mSavingInfoContainerConsumer;

    public PostSavingModuleCallback(Consumer<SavingInfoContainer> savingInfoContainerConsumer) {
        mSavingInfoContainerConsumer = savingInfoContainerConsumer;
    }

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleCallback";
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        // The attached extra container, when set, replaces the argument. A null consumer turns the
        // module into a no-op.
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }
        if (mSavingInfoContainerConsumer != null) {
            mSavingInfoContainerConsumer.accept(savingInfoContainer);
        }
    }
}
