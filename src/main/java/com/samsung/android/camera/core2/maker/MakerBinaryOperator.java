/*
 * Lets one BinaryOperator class serve three combining functions of MakerRepeatingModeManager,
 * chosen by kind. apply casts both operands to the target's type and returns its result unchanged.
 * Nothing is captured, so two instances with the same kind behave identically.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.container.FrameRate;

import java.util.function.BinaryOperator;

/**
 * Shared binary operator for several lambdas; {@code kind} selects which lambda body is applied.
 */
public final class MakerBinaryOperator implements BinaryOperator {
    public final int kind;

    public MakerBinaryOperator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return MakerRepeatingModeManager.lambda$getExtendedRepeatingModeInfo$8((MakerRepeatingModeManager.RepeatingModeInfo) first, (MakerRepeatingModeManager.RepeatingModeInfo) second);
            case 1:
                return MakerRepeatingModeManager.RepeatingCount.lambda$filterForCapability$0((FrameRate) first, (FrameRate) second);
            // Any kind other than 0 or 1 lands here, so both operands must then be Integers or the
            // cast throws ClassCastException.
            default:
                return MakerRepeatingModeManager.RepeatingCount.lambda$filterForCapability$1((Integer) first, (Integer) second);
        }
    }
}
