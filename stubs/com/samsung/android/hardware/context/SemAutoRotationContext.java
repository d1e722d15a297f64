/*
 * Stand-in for the phone maker's sensor-hub auto-rotation reading (a system-image class): the
 * display rotation index the hub detected.
 */
package com.samsung.android.hardware.context;

public class SemAutoRotationContext {
    private final int angle;

    public SemAutoRotationContext(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }
}
