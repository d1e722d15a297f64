/*
 * Receives the live HDR state as an Integer with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface LiveHdrStateCallback extends MakerCallback {
    void onLiveHdrStateChanged(Long timestamp, Integer liveHdrState, CamDevice camDevice);
}
