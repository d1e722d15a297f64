/*
 * Receives the burst-shot frame rate with its timestamp and the source CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface BurstShotFpsCallback extends MakerCallback {
    void onBurstShotFpsChanged(Long timestamp, Integer fps, CamDevice camDevice);
}
