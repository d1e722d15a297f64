/*
 * Maps the integer sensor pixel modes 0 and 1 to constants. find returns MODE_DEFAULT for any
 * other value.
 */
package com.samsung.android.camera.core2.util;

import java.util.Arrays;

public enum SensorPixelMode {
    MODE_DEFAULT(0),
    MODE_MAXIMUM_RESOLUTION(1);

    private final int sensorPixelMode;

    SensorPixelMode(int sensorPixelMode) {
        this.sensorPixelMode = sensorPixelMode;
    }

    /**
     * Negative or future mode values map to MODE_DEFAULT.
     */
    public static SensorPixelMode find(int sensorPixelMode) {
        return Arrays.stream(values())
                .filter(mode -> mode.sensorPixelMode == sensorPixelMode)
                .findFirst()
                .orElse(MODE_DEFAULT);
    }
}
