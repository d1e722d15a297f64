/*
 * Receives a light condition value as an Integer with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface LightConditionCallback extends MakerCallback {
    void onLightConditionChanged(Long timestamp, Integer lightCondition, CamDevice camDevice);
}
