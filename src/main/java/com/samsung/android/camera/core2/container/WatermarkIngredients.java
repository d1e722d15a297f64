/*
 * Holds one output resolution; it has no getter, so other code can read it only through toString.
 */
package com.samsung.android.camera.core2.container;

import android.util.Size;

public class WatermarkIngredients {
    private final Size resolution;

    public WatermarkIngredients(Size resolution) {
        this.resolution = resolution;
    }

    @Override
    public String toString() {
        return "WatermarkIngredients{" +
                "resolution=" + resolution +
                '}';
    }
}
