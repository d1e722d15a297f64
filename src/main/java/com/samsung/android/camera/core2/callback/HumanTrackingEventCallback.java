/*
 * Delivers raw human tracking bytes with person rectangles, tracking zoom rectangles and the
 * CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

public interface HumanTrackingEventCallback extends MakerCallback {
    void onHumanTrackingData(byte[] data, Rect[] personRects, Rect[] trackingZoom, CamDevice camDevice);
}
