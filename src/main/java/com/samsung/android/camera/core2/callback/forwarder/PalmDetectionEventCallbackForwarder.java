/*
 * Forwards palm-detection events, a Long and a Rect, to a PalmDetectionEventCallback on the given
 * Handler's thread. onPalmDetection posts a CallbackInfoTask with code 3 and returns at once.
 * dispatchPalmDetection is the static route into the private deliver method, which calls the
 * target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;

public class PalmDetectionEventCallbackForwarder extends CallbackForwarder<PalmDetectionEventCallback> implements PalmDetectionEventCallback {

    private PalmDetectionEventCallbackForwarder(PalmDetectionEventCallback palmDetectionEventCallback, Handler handler) {
        super(palmDetectionEventCallback, handler);
    }

    public static void dispatchPalmDetection(PalmDetectionEventCallbackForwarder palmDetectionEventCallbackForwarder, Long l, Rect rect, CamDevice camDevice) {
        palmDetectionEventCallbackForwarder.deliverPalmDetection(l, rect, camDevice);
    }

    private void deliverPalmDetection(Long l, Rect rect, CamDevice camDevice) {
        this.mTarget.onPalmDetection(l, rect, camDevice);
    }

    /**
     * Returns null for a null callback instead of a forwarder.
     */
    public static PalmDetectionEventCallbackForwarder newInstance(PalmDetectionEventCallback palmDetectionEventCallback, Handler handler) {
        if (palmDetectionEventCallback == null) {
            return null;
        }
        return new PalmDetectionEventCallbackForwarder(palmDetectionEventCallback, handler);
    }

    @Override
    public void onPalmDetection(Long l, Rect rect, CamDevice camDevice) {
        // The target runs later on the Handler's thread, with the same task class that the
        // night-scene, object-detection and object-tracking forwarders use.
        this.mHandler.post(new CallbackInfoTask(this, l, rect, camDevice, 3));
    }
}
