package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.callback.FRTrackingEventCallback;

/**
 * Holds a face-recognition tracking callback together with the handler its events go to.
 */
public class FRTrackingEventCallbackForwarder extends CallbackForwarder<FRTrackingEventCallback> implements FRTrackingEventCallback {
    private FRTrackingEventCallbackForwarder(FRTrackingEventCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null when target is null.
     */
    public static FRTrackingEventCallbackForwarder newInstance(FRTrackingEventCallback target, Handler handler) {
        return target != null ? new FRTrackingEventCallbackForwarder(target, handler) : null;
    }
}
