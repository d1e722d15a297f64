/*
 * Relays auto framing info to an AutoFramingInfoCallback on a Handler's thread.
 * onAutoFramingInfoChanged posts a ForwardCallbackTask tagged 4 that carries this forwarder, the
 * frame number, the info and the device. invokeAutoFramingInfoChanged reaches the target at once
 * through the private deliver method.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AutoFramingInfoCallback;

public class AutoFramingInfoCallbackForwarder extends CallbackForwarder<AutoFramingInfoCallback> implements AutoFramingInfoCallback {
    /**
     * Private, so newInstance is the only way to get an instance and its null-target check cannot
     * be skipped.
     */
    private AutoFramingInfoCallbackForwarder(AutoFramingInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void invokeAutoFramingInfoChanged(AutoFramingInfoCallbackForwarder outerClass, Long frameNumber, AutoFramingInfoCallback.AutoFramingInfo autoFramingInfo, CamDevice camDevice) {
        outerClass.deliverAutoFramingInfoChanged(frameNumber, autoFramingInfo, camDevice);
    }

    private void deliverAutoFramingInfoChanged(Long frameNumber, AutoFramingInfoCallback.AutoFramingInfo autoFramingInfo, CamDevice camDevice) {
        this.mTarget.onAutoFramingInfoChanged(frameNumber, autoFramingInfo, camDevice);
    }

    public static AutoFramingInfoCallbackForwarder newInstance(AutoFramingInfoCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new AutoFramingInfoCallbackForwarder(target, handler);
    }

    @Override // com.samsung.android.camera.core2.callback.AutoFramingInfoCallback
    public void onAutoFramingInfoChanged(Long frameNumber, AutoFramingInfoCallback.AutoFramingInfo autoFramingInfo, CamDevice camDevice) {
        // This forwarder passes tag 4 to the shared task type, while the ActionShot, Ae and Af
        // forwarders and the Agif capture result pass 0, 1, 2 and 3.
        this.mHandler.post(new ForwardCallbackTask(this, frameNumber, autoFramingInfo, camDevice, 4));
    }
}
