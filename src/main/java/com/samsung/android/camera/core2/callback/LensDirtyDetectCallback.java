/*
 * Reports a timestamped Boolean lens-dirty detection flag together with the reporting CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface LensDirtyDetectCallback extends MakerCallback {
    void onLensDirtyDetectChanged(Long timestamp, Boolean lensDirtyDetect, CamDevice camDevice);
}
