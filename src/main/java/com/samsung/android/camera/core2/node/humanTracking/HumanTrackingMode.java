package com.samsung.android.camera.core2.node.humanTracking;

/**
 * Tracking modes of the human tracking nodes. Each value is one bit, so a mode config is the sum
 * (the bitwise or) of the values of its modes.
 */
public enum HumanTrackingMode {
    FACE(0x01),
    BODY(0x02),
    TRS(0x04),
    MOUTH(0x08),
    FACE2D(0x10),
    VEE(0x20),
    HAND(0x40);

    private final int mValue;

    HumanTrackingMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
