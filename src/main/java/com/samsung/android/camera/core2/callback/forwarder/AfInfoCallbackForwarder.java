/*
 * Relays AfInfo updates to an AfInfoCallback on a Handler's thread. onAfInfoChanged posts a
 * ForwardCallbackTask carrying this forwarder, the arguments and the number 2, then returns
 * without waiting.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AfInfoCallback;

public class AfInfoCallbackForwarder extends CallbackForwarder<AfInfoCallback> implements AfInfoCallback {
    private AfInfoCallbackForwarder(AfInfoCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Reaches the target immediately on the calling thread through the private deliver method,
     * bypassing the handler.
     */
    public static void invokeAfInfoChanged(AfInfoCallbackForwarder outerClass, Long frameNumber, AfInfoCallback.AfInfo afInfo, CamDevice camDevice) {
        outerClass.deliverAfInfoChanged(frameNumber, afInfo, camDevice);
    }

    private void deliverAfInfoChanged(Long frameNumber, AfInfoCallback.AfInfo afInfo, CamDevice camDevice) {
        this.mTarget.onAfInfoChanged(frameNumber, afInfo, camDevice);
    }

    public static AfInfoCallbackForwarder newInstance(AfInfoCallback target, Handler handler) {
        // A null target yields null rather than a forwarder, so callers must check.
        if (target == null) {
            return null;
        }
        return new AfInfoCallbackForwarder(target, handler);
    }

    @Override // com.samsung.android.camera.core2.callback.AfInfoCallback
    public void onAfInfoChanged(Long frameNumber, AfInfoCallback.AfInfo afInfo, CamDevice camDevice) {
        this.mHandler.post(new ForwardCallbackTask(this, frameNumber, afInfo, camDevice, 2));
    }
}
