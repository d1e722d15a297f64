/*
 * Receives the touch AE state as an Integer with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface TouchAeStateCallback extends MakerCallback {
    void onTouchAeStateChanged(Long timestamp, Integer touchAeState, CamDevice camDevice);
}
