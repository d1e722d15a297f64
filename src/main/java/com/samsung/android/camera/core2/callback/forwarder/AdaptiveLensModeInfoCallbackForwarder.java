/*
 * Relays adaptive lens mode updates to an AdaptiveLensModeInfoCallback on a Handler's thread.
 * Unlike the task-based forwarders, the callback method posts a lambda that captures the info
 * object and device, and the lambda calls the private deliver method when the handler runs it.
 * newInstance is the only way to build a forwarder.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AdaptiveLensModeInfoCallback;

public class AdaptiveLensModeInfoCallbackForwarder extends CallbackForwarder<AdaptiveLensModeInfoCallback> implements AdaptiveLensModeInfoCallback {
    private AdaptiveLensModeInfoCallbackForwarder(AdaptiveLensModeInfoCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Static entry that calls the private deliver method directly, without going through the
     * handler, so the target runs on the caller's thread.
     */
    public static void invokeAdaptiveLensModeInfoChanged(AdaptiveLensModeInfoCallbackForwarder outerClass, AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo adaptiveLensModeInfo, CamDevice camDevice) {
        outerClass.deliverAdaptiveLensModeInfoChanged(adaptiveLensModeInfo, camDevice);
    }

    private void deliverAdaptiveLensModeInfoChanged(AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo adaptiveLensModeInfo, CamDevice camDevice) {
        this.mTarget.onAdaptiveLensModeInfoChanged(adaptiveLensModeInfo, camDevice);
    }

    public static AdaptiveLensModeInfoCallbackForwarder newInstance(AdaptiveLensModeInfoCallback target, Handler handler) {
        // Returns null for a null target instead of building a forwarder that would have nothing
        // to call.
        if (target == null) {
            return null;
        }
        return new AdaptiveLensModeInfoCallbackForwarder(target, handler);
    }

    @Override // com.samsung.android.camera.core2.callback.AdaptiveLensModeInfoCallback
    public void onAdaptiveLensModeInfoChanged(AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo adaptiveLensModeInfo, CamDevice camDevice) {
        // The caller does not wait for the target.
        this.mHandler.post(() -> deliverAdaptiveLensModeInfoChanged(adaptiveLensModeInfo, camDevice));
    }
}
