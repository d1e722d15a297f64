/*
 * Stand-in for the phone maker's selfie lens-distortion correction engine
 * (com.samsung.android.selfiecorrection, a vendor SDK with a native engine). The engine is not on
 * this device, so process() corrects nothing: the output buffers get the input unchanged.
 */
package com.samsung.android.selfiecorrection;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;

/**
 * setBufferInfo keeps the buffers in static fields until release nulls them; process copies as
 * many bytes as the shorter array holds, and throws NullPointerException when no buffers are set.
 */
public class SelfieCorrectionInterface {
    private static byte[] input;
    private static byte[] output;
    private static byte[] dualPixelInput;
    private static byte[] dualPixelOutput;

    private SelfieCorrectionInterface() {
    }

    public static void init() {
    }

    public static void setContext(Context context) {
    }

    public static void release() {
        input = output = dualPixelInput = dualPixelOutput = null;
    }

    public static void setImageInfo(int rowStride, int heightSlice, int width, int height, int activeWidth,
            int activeHeight, Rect activeArraySize, Rect cropRegion, byte[] calibration, int fov, float zoomRatio,
            int orientation, int flipMode) {
    }

    public static void set2PDImageInfo(int width, int height, Rect cropRegion) {
    }

    public static void setFaceInfo(Face[] faces, int faceCount, int maxFaceCount) {
    }

    public static void setShootingMode(int shootingMode) {
    }

    public static void setBufferInfo(byte[] in, byte[] out, byte[] dualPixelIn, byte[] dualPixelOut) {
        input = in;
        output = out;
        dualPixelInput = dualPixelIn;
        dualPixelOutput = dualPixelOut;
    }

    public static void process() {
        System.arraycopy(input, 0, output, 0, Math.min(input.length, output.length));
        if (dualPixelInput != null && dualPixelOutput != null) {
            System.arraycopy(dualPixelInput, 0, dualPixelOutput, 0,
                    Math.min(dualPixelInput.length, dualPixelOutput.length));
        }
    }
}
