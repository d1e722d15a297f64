/*
 * A Function whose behavior is fixed by kind at construction. Kinds 0 to 5 cast the input to a
 * specific type and read or build one value from it, while any other kind passes the input to
 * ExposureController.just. Kinds 2 and 4 do the same lookup on a PostSavingStateManager, and kinds
 * 3 and 5 call two different getters on the SavingInfoContainer that lookup returns.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v2;

import com.samsung.android.camera.core2.processor.gppm.NotificationMessageReader;
import com.samsung.android.camera.core2.processor.postSaving.PostSavingStateManager;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

import common.ExposureController;

import java.util.function.Function;

public final class SingleBokehMappingFunction implements Function {
    public final int kind;

    public SingleBokehMappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0:
                return SecSingleBokehNode.createSpecialEffectPair((int[]) value);
            case 1:
                return ((NotificationMessageReader.NotificationMessage) value).getAction();
            case 2:
                return ((PostSavingStateManager) value).getSavingInfoContainer();
            case 3:
                return ((SavingInfoContainer) value).getSecMpUri();
            case 4:
                return ((PostSavingStateManager) value).getSavingInfoContainer();
            case 5:
                return ((SavingInfoContainer) value).getPpSequenceId();
            default:
                return ExposureController.just(value);
        }
    }
}
