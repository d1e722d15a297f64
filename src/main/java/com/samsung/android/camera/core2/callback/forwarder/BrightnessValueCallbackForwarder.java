/*
 * Carries brightness value changes onto the thread of a Handler for a BrightnessValueCallback. The
 * on-method posts a ForwardCallbackTask with the sequence number, value and device. The static
 * dispatch helper is how code outside the class reaches the private deliver method, which calls
 * the target synchronously.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BrightnessValueCallback;

public class BrightnessValueCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<BrightnessValueCallback> implements BrightnessValueCallback {
    private BrightnessValueCallbackForwarder(BrightnessValueCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchBrightnessValueChanged(com.samsung.android.camera.core2.callback.forwarder.BrightnessValueCallbackForwarder brightnessValueCallbackForwarder, Long sequenceNumber, Integer value, CamDevice camDevice) {
        brightnessValueCallbackForwarder.deliverBrightnessValueChanged(sequenceNumber, value, camDevice);
    }

    private void deliverBrightnessValueChanged(Long sequenceNumber, Integer value, CamDevice camDevice) {
        this.mTarget.onBrightnessValueChanged(sequenceNumber, value, camDevice);
    }

    /**
     * Gives null for a null target; a null handler is passed on to the base constructor's check.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.BrightnessValueCallbackForwarder newInstance(BrightnessValueCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.BrightnessValueCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onBrightnessValueChanged(Long sequenceNumber, Integer value, CamDevice camDevice) {
        // Plain post() means this task carries no token and survives
        // cancelForwardedCallbacksWithToken.
        this.mHandler.post(new ForwardCallbackTask(this, sequenceNumber, value, camDevice, 8));
    }
}
