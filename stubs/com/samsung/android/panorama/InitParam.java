/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). The engine's start parameters.
 */
package com.samsung.android.panorama;

public class InitParam {
    public final int maxFrameCount;
    public final int maxHorizontalRate;
    public final int maxVerticalRate;
    public final int previewWidth;
    public final int previewHeight;
    public final int cameraOrientation;
    public final int horizontalScaleRate;
    public final int verticalScaleRate;
    public final float verticalViewAngle;
    public final float horizontalViewAngle;

    public InitParam(int maxFrameCount, int maxHorizontalRate, int maxVerticalRate, int previewWidth, int previewHeight,
            int cameraOrientation, int horizontalScaleRate, int verticalScaleRate, float verticalViewAngle,
            float horizontalViewAngle) {
        this.maxFrameCount = maxFrameCount;
        this.maxHorizontalRate = maxHorizontalRate;
        this.maxVerticalRate = maxVerticalRate;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.cameraOrientation = cameraOrientation;
        this.horizontalScaleRate = horizontalScaleRate;
        this.verticalScaleRate = verticalScaleRate;
        this.verticalViewAngle = verticalViewAngle;
        this.horizontalViewAngle = horizontalViewAngle;
    }
}
