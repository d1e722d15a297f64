/*
 * Hands super slow motion info changes to a target callback on the supplied handler's thread.
 * Building goes through newInstance, which returns null for a null target because the constructor
 * is private. Each change is posted as a lambda that later calls the private notify method with
 * the same timestamp, info object and device.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SuperSlowMotionInfoCallback;

public class SuperSlowMotionInfoCallbackForwarder extends CallbackForwarder<SuperSlowMotionInfoCallback> implements
    SuperSlowMotionInfoCallback {
    private SuperSlowMotionInfoCallbackForwarder(SuperSlowMotionInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static SuperSlowMotionInfoCallbackForwarder newInstance(
        SuperSlowMotionInfoCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new SuperSlowMotionInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onSuperSlowMotionInfoChanged(Long timestamp,
        SuperSlowMotionInfo superSlowMotionInfo, CamDevice camDevice) {
        // The info object is captured by reference, not copied.
        mHandler.post(() -> notifySuperSlowMotionInfoChanged(timestamp, superSlowMotionInfo, camDevice));
    }

    private void notifySuperSlowMotionInfoChanged(Long timestamp,
        SuperSlowMotionInfo superSlowMotionInfo, CamDevice camDevice) {
        mTarget.onSuperSlowMotionInfoChanged(timestamp, superSlowMotionInfo, camDevice);
    }
}
