package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

/**
 * Receives face-recognition tracking results from the FR tracking node of an AR photo maker.
 */
public interface FRTrackingEventCallback extends MakerCallback {
    /**
     * @param notifyData       the FR result values reported by the node
     * @param humanInfo        the raw human information block
     * @param faceRects        the tracked face rectangles
     * @param runningZoomRects the zoom rectangles that follow the tracked faces
     * @param camDevice        the device the frames came from
     */
    void onFRTrackingData(int[] notifyData, byte[] humanInfo, Rect[] faceRects, Rect[] runningZoomRects, CamDevice camDevice);
}
