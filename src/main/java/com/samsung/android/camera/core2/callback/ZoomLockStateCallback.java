/*
 * Receives the zoom lock state as an Integer with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface ZoomLockStateCallback extends MakerCallback {
    void onZoomLockStateChanged(Long timestamp, Integer zoomLockState, CamDevice camDevice);
}
