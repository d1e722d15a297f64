/*
 * Forwards DofMultiInfo changes to a DofMultiInfoCallback on the thread of a Handler.
 * onDofMultiInfoChanged posts a ForwardCallbackTask holding this forwarder, the sequence, the info
 * and the device. The static dispatch helper reaches the private deliver method, which calls the
 * target on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DofMultiInfoCallback;

public class DofMultiInfoCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<DofMultiInfoCallback> implements DofMultiInfoCallback {
    private DofMultiInfoCallbackForwarder(DofMultiInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchDofMultiInfoChanged(com.samsung.android.camera.core2.callback.forwarder.DofMultiInfoCallbackForwarder dofMultiInfoCallbackForwarder, Long sequence, DofMultiInfo dofMultiInfo, CamDevice camDevice) {
        dofMultiInfoCallbackForwarder.deliverDofMultiInfoChanged(sequence, dofMultiInfo, camDevice);
    }

    private void deliverDofMultiInfoChanged(Long sequence, DofMultiInfo dofMultiInfo, CamDevice camDevice) {
        this.mTarget.onDofMultiInfoChanged(sequence, dofMultiInfo, camDevice);
    }

    /**
     * Returns null for a null target, leaving the null handling to the caller.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.DofMultiInfoCallbackForwarder newInstance(DofMultiInfoCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.DofMultiInfoCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onDofMultiInfoChanged(Long sequence, DofMultiInfo dofMultiInfo, CamDevice camDevice) {
        // Queued without mForwardToken, so cancelForwardedCallbacksWithToken leaves it pending;
        // tasks run in post order on the handler's queue.
        this.mHandler.post(new ForwardCallbackTask(this, sequence, dofMultiInfo, camDevice, 15));
    }
}
