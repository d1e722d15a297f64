/*
 * Callback reporting detected light with a faceNum count and its CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface StarEffectEventCallback {
    void onLightDetected(int faceNum, CamDevice camDevice);
}
