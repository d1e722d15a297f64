/*
 * Enumerates fixed frame-rate ratios, each wrapping an android.util.Rational, and maps a Rational
 * back to its constant. The ratios are pairwise distinct, so at most one constant matches any
 * input.
 */
package com.samsung.android.camera.core2.container;

import android.util.Rational;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public enum FrameRate {
    RATIO_NONE(Rational.ZERO),
    RATIO_1_OVER_2(new Rational(1, 2)),
    RATIO_1_OVER_4(new Rational(1, 4)),
    RATIO_4_OVER_5(new Rational(4, 5)),
    RATIO_1_OVER_8(new Rational(1, 8)),
    RATIO_1_OVER_12(new Rational(1, 12)),
    RATIO_1_OVER_16(new Rational(1, 16)),
    RATIO_1_OVER_24(new Rational(1, 24)),
    RATIO_1_OVER_32(new Rational(1, 32)),
    RATIO_1_OVER_40(new Rational(1, 40)),
    RATIO_1_OVER_48(new Rational(1, 48)),
    RATIO_1_OVER_64(new Rational(1, 64)),
    RATIO_MAX_PREVIEW_FPS(new Rational(1, 1));

    private final Rational rational;

    public static boolean matchesRational(Rational rational, FrameRate frameRate) {
        return Objects.equals(frameRate.getRational(), rational);
    }

    /**
     * Scans every constant with matchesRational, so new Rational(1, 8) yields RATIO_1_OVER_8. An
     * unmatched or null r throws IllegalArgumentException carrying msg, or a generated message
     * when msg is null.
     */
    public static FrameRate getFrameRateOrThrow(Rational r, String msg) {
        return (FrameRate) Arrays.stream(FrameRate.values()).filter(frameRate -> matchesRational(r, frameRate)).findAny().orElseThrow(() -> new IllegalArgumentException(msg == null ? String.format(Locale.UK, "can't find FrameRate corresponding %s", r) : msg));
    }

    FrameRate(Rational rational) {
        this.rational = rational;
    }

    public Rational getRational() {
        return this.rational;
    }
}
