/*
 * Wraps an FRTrackingEventCallback and re-delivers each call through the Handler it was created
 * with, so the target runs on that handler's thread, in posting order, rather than on the caller's
 * thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;

import com.samsung.android.camera.core2.callback.FRTrackingEventCallback;

/**
 * Holds a face-recognition tracking callback together with the handler its events go to.
 */
public class FRTrackingEventCallbackForwarder extends CallbackForwarder<FRTrackingEventCallback> implements FRTrackingEventCallback {
    /**
     * Private so that instances come only from newInstance, which screens out null targets.
     */
    private FRTrackingEventCallbackForwarder(FRTrackingEventCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null when target is null.
     */
    public static FRTrackingEventCallbackForwarder newInstance(FRTrackingEventCallback target, Handler handler) {
        return target != null ? new FRTrackingEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onFRTrackingData(int[] notifyData, byte[] humanInfo, Rect[] faceRects, Rect[] runningZoomRects, CamDevice camDevice) {
        // The lambda captures the array arguments by reference, so if the caller changes an array
        // before the posted call runs, the target sees the changed contents.
        mHandler.post(() -> mTarget.onFRTrackingData(notifyData, humanInfo, faceRects, runningZoomRects, camDevice));
    }
}
