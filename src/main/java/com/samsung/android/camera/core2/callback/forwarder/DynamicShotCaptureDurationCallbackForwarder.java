/*
 * Hands capture-duration changes for a dynamic shot over to a DynamicShotCaptureDurationCallback
 * on the thread of a chosen Handler. An incoming onDynamicShotCaptureDurationChanged call is
 * packed with its arguments and the code 16 into a ForwardCallbackTask and posted, so the target
 * runs later on that handler's thread. The static deliver method reaches the private dispatch
 * directly, which calls the target on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DynamicShotCaptureDurationCallback;

public class DynamicShotCaptureDurationCallbackForwarder extends CallbackForwarder<DynamicShotCaptureDurationCallback> implements DynamicShotCaptureDurationCallback {

    private DynamicShotCaptureDurationCallbackForwarder(DynamicShotCaptureDurationCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverDynamicShotCaptureDuration(final DynamicShotCaptureDurationCallbackForwarder thiz,
                                                 final Long streamId, final Integer duration, final CamDevice srcDevice) {
        thiz.dispatchDynamicShotCaptureDuration(streamId, duration, srcDevice);
    }

    private void dispatchDynamicShotCaptureDuration(Long streamId, Integer duration, CamDevice srcDevice) {
        mTarget.onDynamicShotCaptureDurationChanged(streamId, duration, srcDevice);
    }

    public static DynamicShotCaptureDurationCallbackForwarder newInstance(final DynamicShotCaptureDurationCallback target, Handler handler) {
        // A null target yields null instead of a forwarder, so callers must check the result
        // before registering it.
        return target != null ? new DynamicShotCaptureDurationCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onDynamicShotCaptureDurationChanged(final Long streamId, final Integer duration, final CamDevice srcDevice) {
        mHandler.post(new ForwardCallbackTask(this, streamId, duration, srcDevice, 16));
    }
}
