/*
 * Delivers face alignment results as a raw byte array with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface FaceAlignmentEventCallback extends MakerCallback {
    void onFaceAlignmentData(byte[] data, CamDevice camDevice);
}
