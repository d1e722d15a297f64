/*
 * Reports a dynamic-shot capture duration as an Integer, tagged with its timestamp and the
 * CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface DynamicShotCaptureDurationCallback extends MakerCallback {
    void onDynamicShotCaptureDurationChanged(Long timestamp, Integer duration, CamDevice camDevice);
}
