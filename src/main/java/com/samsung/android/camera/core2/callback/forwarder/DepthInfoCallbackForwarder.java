/*
 * Carries depth info changes onto the thread of a Handler for a DepthInfoCallback. The on-method
 * posts a ForwardCallbackTask with the sequence, value and device. The static dispatch helper
 * reaches the private deliver method, which calls the target directly.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DepthInfoCallback;

public class DepthInfoCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<DepthInfoCallback> implements DepthInfoCallback {
    private DepthInfoCallbackForwarder(DepthInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchDepthInfoChanged(com.samsung.android.camera.core2.callback.forwarder.DepthInfoCallbackForwarder depthInfoCallbackForwarder, Long sequence, Integer depthInfo, CamDevice camDevice) {
        depthInfoCallbackForwarder.deliverDepthInfoChanged(sequence, depthInfo, camDevice);
    }

    private void deliverDepthInfoChanged(Long sequence, Integer depthInfo, CamDevice camDevice) {
        this.mTarget.onDepthInfoChanged(sequence, depthInfo, camDevice);
    }

    /**
     * A null target yields null instead of a forwarder.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.DepthInfoCallbackForwarder newInstance(DepthInfoCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.DepthInfoCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onDepthInfoChanged(Long sequence, Integer depthInfo, CamDevice camDevice) {
        // Plain post() attaches no token, so cancelForwardedCallbacksWithToken does not remove
        // this task.
        this.mHandler.post(new ForwardCallbackTask(this, sequence, depthInfo, camDevice, 14));
    }
}
