/*
 * Reports the running physical camera id as a String, with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface RunningPhysicalIdCallback extends MakerCallback {
    void onRunningPhysicalIdChanged(Long timestamp, String physicalId, CamDevice camDevice);
}
