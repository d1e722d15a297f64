/*
 * Passes pet detection updates from the calling thread to a wrapped PetDetectionInfoCallback. It
 * posts each update to the handler, and on that thread the private deliver method calls the target
 * with the same info and device. Only newInstance can build one, because the constructor is
 * private.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PetDetectionInfoCallback;

public class PetDetectionInfoCallbackForwarder extends CallbackForwarder<PetDetectionInfoCallback>
        implements PetDetectionInfoCallback {
    private PetDetectionInfoCallbackForwarder(PetDetectionInfoCallback target, Handler handler) {
        super(target, handler);
    }

    // Entry point for the posted runnable to reach the private delivery method.
    public static void dispatchPetDetectionInfoChanged(PetDetectionInfoCallbackForwarder _this, PetDetectionTotalInfo info, CamDevice device) {
        _this.deliverPetDetectionInfoChanged(info, device);
    }

    private void deliverPetDetectionInfoChanged(PetDetectionTotalInfo info, CamDevice camDevice) {
        this.mTarget.onPetDetectionInfoChanged(info, camDevice);
    }

    /**
     * A null target gives null instead of a forwarder, so callers must check the result. The
     * handler is passed on without any check.
     */
    public static PetDetectionInfoCallbackForwarder newInstance(PetDetectionInfoCallback target, Handler handler) {
        if (target != null) {
            return new PetDetectionInfoCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override // com.samsung.android.camera.core2.callback.PetDetectionInfoCallback
    public void onPetDetectionInfoChanged(PetDetectionTotalInfo info, CamDevice camDevice) {
        // Returns as soon as the lambda is queued. The target is called later on the handler's
        // thread, not inside this call.
        this.mHandler.post(() -> deliverPetDetectionInfoChanged(info, camDevice));
    }
}
