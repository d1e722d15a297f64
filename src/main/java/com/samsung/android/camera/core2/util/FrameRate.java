/*
 * Lists frame-rate ratios as Rationals, with RATIO_NONE as 0/1. getFrameRate matches a Rational by
 * equality and falls back to RATIO_NONE when nothing matches.
 */
package com.samsung.android.camera.core2.util;

import android.util.Rational;

import java.util.Arrays;
import java.util.Objects;

public enum FrameRate {
    RATIO_NONE(new Rational(0, 1)),
    RATIO_1_OVER_2(new Rational(1, 2)),
    RATIO_4_OVER_5(new Rational(4, 5)),
    RATIO_MAX_PREVIEW_FPS(new Rational(1, 1));

    private final Rational ratio;

    FrameRate(Rational rational) {
        this.ratio = rational;
    }

    /**
     * True only when this ratio is strictly lower, e.g. RATIO_1_OVER_2 against RATIO_4_OVER_5
     * gives true, and equal ratios give false.
     */
    public boolean compareFrameRate(FrameRate frameRate) {
        return ratio.compareTo(frameRate.getRational()) < 0;
    }

    public static FrameRate getFrameRate(Rational rational) {
        return Arrays.stream(values())
                .filter(frame -> Objects.equals(frame.getRational(), rational))
                .findAny()
                .orElse(RATIO_NONE);
    }

    public Rational getRational() {
        return this.ratio;
    }

    public float getRationalValue() {
        return this.ratio.floatValue();
    }

}
