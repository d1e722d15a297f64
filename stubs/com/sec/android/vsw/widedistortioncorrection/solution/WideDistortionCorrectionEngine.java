/*
 * Stand-in for the phone maker's wide-lens distortion correction engine
 * (com.sec.android.vsw.widedistortioncorrection, a vendor SDK with a native engine). The engine is
 * not on this device, so DistortionCorrection() corrects nothing: the output gets the input
 * unchanged.
 */
package com.sec.android.vsw.widedistortioncorrection.solution;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;

public class WideDistortionCorrectionEngine {
    private WideDistortionCorrectionEngine() {
    }

    public static void init(Context context) {
    }

    public static void release() {
    }

    public static void setImgInfo(int rowStride, int heightSlice, int width, int height, int activeWidth,
            int activeHeight, Rect activeArraySize, Rect cropRegion, byte[] calibration, int fov, float zoomRatio,
            int orientation, int flipMode) {
    }

    public static void setFaceInfo(Face[] faces, int faceCount, int maxFaceCount) {
    }

    public static void DistortionCorrection(byte[] input, byte[] output, int mode) {
        System.arraycopy(input, 0, output, 0, Math.min(input.length, output.length));
    }
}
