/*
 * Lists sensor pixel modes, each tied to an integer id from 0 to 3, and looks modes up from those
 * integers.
 */
package com.samsung.android.camera.core2.container;

import com.samsung.android.camera.core2.ValueMatcher;

import java.util.Arrays;

public enum SensorPixelMode {
    MODE_DEFAULT(0),
    MODE_MAXIMUM_RESOLUTION(1),
    MODE_MINIMUM_RESOLUTION(2),
    MODE_TETRA_CROP(3);

    private final int sensorPixelMode;

    SensorPixelMode(int id) {
        this.sensorPixelMode = id;
    }

    private static boolean matchesMode(int value, SensorPixelMode that) {
        return that.sensorPixelMode == value;
    }

    /**
     * Compares the raw integer with the mode's stored id, so matchesId(3, MODE_TETRA_CROP) is
     * true.
     */
    public static boolean matchesId(int value, SensorPixelMode type) {
        return matchesMode(value, type);
    }

    /**
     * Returns the first constant, in declaration order, accepted by the ValueMatcher, and
     * MODE_DEFAULT when none is accepted.
     */
    public static SensorPixelMode find(int value) {
        return (SensorPixelMode) Arrays.stream(SensorPixelMode.values())
                .filter(new ValueMatcher(value, 4))
                .findFirst()
                .orElse(MODE_DEFAULT);
    }
}
