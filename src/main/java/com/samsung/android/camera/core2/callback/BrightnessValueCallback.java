/*
 * Receives a brightness value paired with its timestamp and the CamDevice that reported it.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface BrightnessValueCallback extends MakerCallback {
    void onBrightnessValueChanged(Long timestamp, Integer brightnessValue, CamDevice camDevice);
}
