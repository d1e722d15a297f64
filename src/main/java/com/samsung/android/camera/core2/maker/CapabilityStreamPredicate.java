/*
 * Wraps one of two three-operand checks as a one-argument Predicate. The first two operands are
 * captured at construction and the tested object becomes the third. Kind 0 passes a capability, a
 * size and a stream config to AiHighResPhotoMaker.isRawPicCbConfigSupported. Any other kind passes
 * a SaliencyFoodPhotoMaker, a CaptureResult and a Sequencer to invokeCheckAfDetect.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.util.Sequencer;

import java.util.function.Predicate;

public final class CapabilityStreamPredicate implements Predicate {
    public final Object first;
    public final Object second;
    // selects which condition test() checks
    public final int kind;

    /**
     * The parameter order (first, kind, second) differs from the field order. The first and second
     * values must fit the casts that the chosen kind makes in test, or test throws
     * ClassCastException.
     */
    public CapabilityStreamPredicate(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test(Object obj) {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                return AiHighResPhotoMaker.isRawPicCbConfigSupported((CamCapability) first, (Size) second, (CamCapabilityContainer.SecStreamConfig) obj);
            default:
                return SaliencyFoodPhotoMaker.invokeCheckAfDetect((SaliencyFoodPhotoMaker) first, (CaptureResult) second, (Sequencer) obj);
        }
    }
}
