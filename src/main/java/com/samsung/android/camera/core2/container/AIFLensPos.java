/*
 * Holds three private integer lens positions and formats them as a LensPosition text line; the
 * nested LensStepInfo class is empty.
 */
package com.samsung.android.camera.core2.container;

public class AIFLensPos {
    private int pos1;
    private int pos2;
    private int pos3;

    @Override
    public String toString() {
        return "LensPosition{" +
                "position1 = " + pos1 +
                ", position2 = " + pos2 +
                ", position3 = " + pos3 +
                '}';
    }

    public static class LensStepInfo {

    }
}
