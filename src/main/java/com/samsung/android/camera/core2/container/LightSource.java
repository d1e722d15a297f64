/*
 * Maps integer light-source codes 0 to 2 onto constants. valueOf(int) keeps the constants that a
 * ValueMatcher built from the code accepts, and falls back to NONE when none is accepted.
 */
package com.samsung.android.camera.core2.container;

import com.samsung.android.camera.core2.ValueMatcher;

import java.util.Arrays;

public enum LightSource {
    NONE(0),
    SUN(1),
    LIGHT(2);
    
    private final int type;

    public static boolean matchesType(int type, LightSource lightSource) {
        return lightSource.getType() == type;
    }

    public static LightSource valueOf(int type) {
        return (LightSource) Arrays.stream(values()).filter(new ValueMatcher(type, 2)).findAny().orElse(NONE);
    }

    private LightSource(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
