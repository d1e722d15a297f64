/*
 * Four connection-lifecycle notifications (connected, connect failed, ready, disconnected), each
 * passing both the MakerInterface and the CamDevice it concerns, so one implementation can tell
 * makers apart; it does not extend MakerCallback.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;

/**
 * Connection state of a maker's CamDevice, reported after MakerInterface.connectCamDevice.
 */
public interface MakerStateCallback {
    void onCamDeviceConnected(MakerInterface makerInterface, CamDevice camDevice);

    void onCamDeviceConnectFailed(MakerInterface makerInterface, CamDevice camDevice);

    void onCamDeviceReady(MakerInterface makerInterface, CamDevice camDevice);

    void onCamDeviceDisconnected(MakerInterface makerInterface, CamDevice camDevice);
}
