/*
 * Delivers an array of camera2 Face results from Sw face detection with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamDevice;

public interface SwFaceDetectionEventCallback extends MakerCallback {
    void onSwFaceDetection(Face[] faces, CamDevice camDevice);
}
