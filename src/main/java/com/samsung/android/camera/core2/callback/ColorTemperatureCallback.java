/*
 * Receives a color temperature as a boxed Integer with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface ColorTemperatureCallback extends MakerCallback {
    void onColorTemperatureChanged(Long timestamp, Integer colorTemperature, CamDevice camDevice);
}
