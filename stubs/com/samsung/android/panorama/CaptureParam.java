/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). The parameters of one capture.
 */
package com.samsung.android.panorama;

public class CaptureParam {
    public final int deviceOrientation;
    public final int mode;
    public final boolean isMotionPanorama;

    public CaptureParam(int deviceOrientation, int mode, boolean isMotionPanorama) {
        this.deviceOrientation = deviceOrientation;
        this.mode = mode;
        this.isMotionPanorama = isMotionPanorama;
    }
}
