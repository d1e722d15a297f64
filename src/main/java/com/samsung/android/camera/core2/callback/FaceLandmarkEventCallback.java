/*
 * Delivers face landmark data as a raw byte array with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface FaceLandmarkEventCallback extends MakerCallback {
    void onFaceLandmarkData(byte[] data, CamDevice camDevice);
}
