/*
 * Receives a depth info value as an Integer with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface DepthInfoCallback extends MakerCallback {
    void onDepthInfoChanged(Long timestamp, Integer depthInfo, CamDevice camDevice);
}
