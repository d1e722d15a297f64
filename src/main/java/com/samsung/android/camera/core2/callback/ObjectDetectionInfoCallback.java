/*
 * Reports detected object regions as camera2 MeteringRectangle entries, alongside a crop Rect and
 * the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

public interface ObjectDetectionInfoCallback extends MakerCallback {
    void onObjectDetectionInfoChanged(MeteringRectangle[] objectRegions, Rect cropRegion, CamDevice camDevice);
}
