/*
 * Receives the exposure time as a Long, alongside its timestamp and the reporting CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface ExposureTimeCallback extends MakerCallback {
    void onExposureTimeChanged(Long timestamp, Long exposureTime, CamDevice camDevice);
}
