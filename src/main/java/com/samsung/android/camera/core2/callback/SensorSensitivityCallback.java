/*
 * Receives the sensor sensitivity as an Integer, with its timestamp and the reporting CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface SensorSensitivityCallback extends MakerCallback {
    void onSensorSensitivityChanged(Long timestamp, Integer sensorSensitivity, CamDevice camDevice);
}
