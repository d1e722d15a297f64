/*
 * Maps stream type ids 0 and 1 to FULL and CROP. valueOf returns FULL for any other id.
 */
package com.samsung.android.camera.core2.util;

import java.util.Arrays;

public enum SensorStreamType {
    FULL(0),
    CROP(1);

    private final int id;

    SensorStreamType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static SensorStreamType valueOf(int id) {
        return Arrays.stream(values())
                .filter(option -> option.getId() == id)
                .findAny()
                .orElse(FULL);
    }
}
