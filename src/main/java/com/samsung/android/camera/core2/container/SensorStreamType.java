/*
 * Lists the two sensor stream types, FULL with id 0 and CROP with id 1, and maps integers back to
 * them.
 */
package com.samsung.android.camera.core2.container;

import com.samsung.android.camera.core2.ValueMatcher;

import java.util.Arrays;

public enum SensorStreamType {
    FULL(0),
    CROP(1);

    private final int id;

    SensorStreamType(int id) {
        this.id = id;
    }

    private static boolean matchesType(int value, SensorStreamType that) {
        return that.getId() == value;
    }

    /**
     * Compares the integer with getId, so matchesId(1, CROP) is true and matchesId(1, FULL) is
     * false.
     */
    public static boolean matchesId(int value, SensorStreamType type) {
        return matchesType(value, type);
    }

    public int getId() {
        return id;
    }

    /**
     * This overload takes an int rather than the enum's built-in String form. Any constant
     * accepted by the ValueMatcher is returned, and FULL is the fallback when none is accepted.
     */
    public static SensorStreamType valueOf(int value) {
        return (SensorStreamType) Arrays.stream(SensorStreamType.values())
                .filter(new ValueMatcher(value, 5))
                .findAny()
                .orElse(FULL);
    }
}
