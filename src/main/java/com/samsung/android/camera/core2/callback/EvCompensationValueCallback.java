/*
 * Receives the EV compensation value as a boxed Integer with its timestamp and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface EvCompensationValueCallback extends MakerCallback {
    void onEvCompensationValueChanged(Long timestamp, Integer evCompensationValue, CamDevice camDevice);
}
