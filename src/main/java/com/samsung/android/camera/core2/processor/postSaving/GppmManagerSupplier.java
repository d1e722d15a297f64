/*
 * Defers fetching the group's GppmProcessingManager until get is called; each call goes through
 * the group, which starts the manager before returning it.
 */
package com.samsung.android.camera.core2.processor.postSaving;

import java.util.function.Supplier;

public final class GppmManagerSupplier implements Supplier {
    public static final int GET_GPPM_MANAGER = 0;
    public static final int GET_DRAFT_GPPM_MANAGER = 1;

    public final int supplierId;
    public final PostSavingStateManagerGroup group;

    public GppmManagerSupplier(PostSavingStateManagerGroup postSavingStateManagerGroup, int i) {
        this.supplierId = i;
        this.group = postSavingStateManagerGroup;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Neither constant has a case, so every supplierId, including GET_DRAFT_GPPM_MANAGER,
        // falls to default and returns the same shared manager.
        switch (this.supplierId) {
            default:
                return this.group.getGppmProcessingManager();
        }
    }
}
