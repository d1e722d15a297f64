/*
 * Relays AeInfo updates to an AeInfoCallback on a Handler's thread. onAeInfoChanged posts a
 * ForwardCallbackTask carrying this forwarder, the arguments and the number 1, then returns at
 * once.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AeInfoCallback;

public class AeInfoCallbackForwarder extends CallbackForwarder<AeInfoCallback> implements AeInfoCallback {
    private AeInfoCallbackForwarder(AeInfoCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Calls the target synchronously on the current thread; only the posted path switches threads.
     */
    public static void invokeAeInfoChanged(AeInfoCallbackForwarder outerClass, Long frameNumber, AeInfoCallback.AeInfo aeInfo, CamDevice camDevice) {
        outerClass.deliverAeInfoChanged(frameNumber, aeInfo, camDevice);
    }

    private void deliverAeInfoChanged(Long frameNumber, AeInfoCallback.AeInfo aeInfo, CamDevice camDevice) {
        this.mTarget.onAeInfoChanged(frameNumber, aeInfo, camDevice);
    }

    public static AeInfoCallbackForwarder newInstance(AeInfoCallback target, Handler handler) {
        // No forwarder is made for a null target; null is returned instead.
        if (target == null) {
            return null;
        }
        return new AeInfoCallbackForwarder(target, handler);
    }

    @Override // com.samsung.android.camera.core2.callback.AeInfoCallback
    public void onAeInfoChanged(Long frameNumber, AeInfoCallback.AeInfo aeInfo, CamDevice camDevice) {
        this.mHandler.post(new ForwardCallbackTask(this, frameNumber, aeInfo, camDevice, 1));
    }
}
