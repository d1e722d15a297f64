/*
 * Maps integer low-power ids onto constants. Apart from NONE at 0, each id is a distinct power of
 * two from 1 to 32, and valueOf(int) falls back to NONE when the ValueMatcher accepts no constant.
 */
package com.samsung.android.camera.core2.container;

import com.samsung.android.camera.core2.ValueMatcher;

import java.util.Arrays;

public enum LowPowerMode {
    NONE(0),
    L1(1),
    L2(2),
    L3(4),
    L4(8),
    L5(16),
    L6(32);
    
    private final int id;

    public static boolean matchesId(int id, LowPowerMode lowPowerMode) {
        return lowPowerMode.getId() == id;
    }

    public static LowPowerMode valueOf(int id) {
        return (LowPowerMode) Arrays.stream(values()).filter(new ValueMatcher(id, 3)).findAny().orElse(NONE);
    }

    private LowPowerMode(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
