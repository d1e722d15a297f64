/*
 * Delivers a timestamped DynamicShotInfo container together with the CamDevice that produced it.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.DynamicShotInfo;

public interface DynamicShotInfoCallback extends MakerCallback {
    void onDynamicShotInfoChanged(Long timestamp, DynamicShotInfo dynamicShotInfo, CamDevice camDevice);
}
