package com.samsung.android.camera.core2.util;

import java.util.function.BinaryOperator;

/**
 * Combines two integers by their least common multiple or greatest common divisor, chosen by the selector.
 */
public final class SwitchBinaryOperator implements BinaryOperator {
    public final int selector;

    public SwitchBinaryOperator(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(final Object param1, final Object param2) {
        // The (int) casts unbox Integer params, so a null param throws NullPointerException. Every
        // selector other than 0 gives the gcd.
        switch (selector) {
            case 0:
                return CalculationUtils.lcm((int) param1, (int) param2);
            default:
                return CalculationUtils.gcd((int) param1, (int) param2);
        }
    }
}
