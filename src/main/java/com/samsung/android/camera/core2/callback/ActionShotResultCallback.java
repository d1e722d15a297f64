/*
 * Callback interface receiving a frame number, action-shot result values and the reporting
 * CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface ActionShotResultCallback extends MakerCallback {
    void onActionShotResultChanged(Long frameNumber, long[] actionShotResults, CamDevice camDevice);
}
