/*
 * Reports a detected gesture as an Integer together with a List of HandGestureInfo entries and the
 * CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.HandGestureInfo;

import java.util.List;

public interface HandGestureDetectionInfoCallback extends MakerCallback {
    void onHandGestureDetected(Integer gesture, List<HandGestureInfo> handInfoList, CamDevice camDevice);
}
