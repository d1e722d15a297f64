/*
 * Forwards detected hand gestures, a gesture value plus a list of per-hand HandGestureInfo
 * entries, to a HandGestureDetectionInfoCallback on a Handler's thread. Although these calls carry
 * no stream id, onHandGestureDetected still posts a ForwardCallbackTask, passing this forwarder,
 * the gesture, the list, the device and the code 21. deliverHandGestureDetected calls the private
 * dispatch on the current thread instead.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HandGestureDetectionInfoCallback;
import com.samsung.android.camera.core2.container.HandGestureInfo;

import java.util.List;

public class HandGestureDetectionInfoCallbackForwarder extends CallbackForwarder<HandGestureDetectionInfoCallback>
        implements HandGestureDetectionInfoCallback {

    private HandGestureDetectionInfoCallbackForwarder(HandGestureDetectionInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverHandGestureDetected(final HandGestureDetectionInfoCallbackForwarder thiz,
                                                  final Integer gesture, final List<HandGestureInfo> handInfoList,
                                                  final CamDevice srcDevice) {
        thiz.dispatchHandGestureDetected(gesture, handInfoList, srcDevice);
    }

    private void dispatchHandGestureDetected(Integer gesture, List<HandGestureInfo> handInfoList, CamDevice srcDevice) {
        mTarget.onHandGestureDetected(gesture, handInfoList, srcDevice);
    }

    public static HandGestureDetectionInfoCallbackForwarder newInstance(final HandGestureDetectionInfoCallback target,
                                                                        Handler handler) {
        return target != null ? new HandGestureDetectionInfoCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onHandGestureDetected(final Integer gesture, final List<HandGestureInfo> handInfoList, final
    CamDevice srcDevice) {
        // Posting does not block, so the target gets the gesture only after the handler's looper
        // reaches the task, behind anything queued earlier.
        mHandler.post(new ForwardCallbackTask(this, gesture, handInfoList, srcDevice, 21));
    }
}
