/*
 * Delivers a timestamped raw byte array of camera running debug info from a CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface CameraRunningDebugInfoCallback extends MakerCallback {
    void onCameraRunningDebugInfoChanged(Long timestamp, byte[] cameraRunningDebugInfo, CamDevice camDevice);
}
