/*
 * Reports a single detected palm Rect with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

public interface PalmDetectionEventCallback extends MakerCallback {
    void onPalmDetection(Long timestamp, Rect palmRect, CamDevice camDevice);
}
