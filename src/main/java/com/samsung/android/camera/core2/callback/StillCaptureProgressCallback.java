/*
 * Reports still capture progress as a timestamped Integer with the reporting CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface StillCaptureProgressCallback extends MakerCallback {
    void onStillCaptureProgressChanged(Long timestamp, Integer stillCaptureProgress, CamDevice camDevice);
}
