/*
 * Gives each low-power level its own bit, from 1 for L1 to 32 for L6, with NONE as 0. valueOf
 * matches whole ids only, so a combined mask such as 3 maps to NONE.
 */
package com.samsung.android.camera.core2.util;

import java.util.Arrays;

public enum LowPowerMode {
    NONE(0),
    L1(1 << 0),
    L2(1 << 1),
    L3(1 << 2),
    L4(1 << 3),
    L5(1 << 4),
    L6(1 << 5);

    private final int id;

    LowPowerMode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static LowPowerMode valueOf(int id) {
        return Arrays.stream(values())
                .filter(option -> option.getId() == id)
                .findAny()
                .orElse(NONE);
    }
}
