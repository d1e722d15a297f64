/*
 * Delivers a timestamped MotionPhotoVdisInfo container with the CamDevice that produced it.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.MotionPhotoVdisInfo;

public interface MotionPhotoVdisInfoCallback extends MakerCallback {
    void onMotionPhotoVdisInfo(Long timestamp, MotionPhotoVdisInfo motionPhotoVdisInfo, CamDevice camDevice);
}
