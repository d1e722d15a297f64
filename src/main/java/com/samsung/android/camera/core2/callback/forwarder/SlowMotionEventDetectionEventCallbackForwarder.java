/*
 * Passes slow-motion event detection results to a target callback on the supplied handler's thread
 * instead of the thread that reports them. The constructor is private, so newInstance is the only
 * way to build one, and it returns null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.container.SlowMotionEvent;

public class SlowMotionEventDetectionEventCallbackForwarder extends CallbackForwarder<SlowMotionEventDetectionEventCallback> implements
    SlowMotionEventDetectionEventCallback {
    private SlowMotionEventDetectionEventCallbackForwarder(SlowMotionEventDetectionEventCallback target,
        Handler handler) {
        super(target, handler);
    }

    public static SlowMotionEventDetectionEventCallbackForwarder newInstance(
        SlowMotionEventDetectionEventCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new SlowMotionEventDetectionEventCallbackForwarder(target, handler);
    }

    @Override
    public void onEventDetectionResult(SlowMotionEvent[] slowMotionEvent,
        CamDevice camDevice) {
        // Neither the SlowMotionEvent array nor its elements are copied; the target sees them as
        // they are when the posted task runs.
        mHandler.post(() -> notifyEventDetectionResult(slowMotionEvent, camDevice));
    }

    private void notifyEventDetectionResult(SlowMotionEvent[] slowMotionEvent,
        CamDevice camDevice) {
        mTarget.onEventDetectionResult(slowMotionEvent, camDevice);
    }
}
