/*
 * Delivers an array of detected SlowMotionEvent results with the CamDevice, without a timestamp or
 * request id.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.SlowMotionEvent;

public interface SlowMotionEventDetectionEventCallback extends MakerCallback {
    void onEventDetectionResult(SlowMotionEvent[] slowMotionEvents, CamDevice camDevice);
}
