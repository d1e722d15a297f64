/*
 * A single Consumer that dispatches on a fixed index to one of three actions on its target: index
 * 0 forwards an Integer flip mode to ArcSRRawNode.onFlipModeChanged, index 1 runs a watermark task
 * with the accepted SavingInfoContainer, and any other index adds a SEF file type to the target.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v2;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingModuleGppmTask;

import java.util.function.Consumer;

public final class IndexedConsumer implements Consumer {
    public final int index;
    public final Object target;

    public IndexedConsumer(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        // Target and value are cast per case, so a mismatched type throws ClassCastException only
        // when accept runs.
        switch (this.index) {
            case 0:
                ArcSRRawNode.onFlipModeChanged((ArcSRRawNode) this.target, (Integer) obj);
                return;
            case 1:
                ((PostSavingModuleGppmTask) this.target).processWatermarkTask((SavingInfoContainer) obj);
                return;
            // As PostSavingModuleSefInsert does for a present SEF parameter: the file gets SEF
            // type 2978.
            default:
                ((SavingInfoContainer) this.target).addSefFileType(2978);
                return;
        }
    }
}
