/*
 * Forwards zoom-ratio suggestions to the wrapped ZoomRatioSuggestionCallback on the forwarder's
 * handler. onZoomRatioSuggestion queues a CallbackInfoTask. The static invokeZoomRatioSuggestion
 * reaches the private notify method, which passes the boxed Float on to mTarget unchanged,
 * including null.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ZoomRatioSuggestionCallback;

public class ZoomRatioSuggestionCallbackForwarder extends CallbackForwarder<ZoomRatioSuggestionCallback> implements ZoomRatioSuggestionCallback {

    private ZoomRatioSuggestionCallbackForwarder(
            ZoomRatioSuggestionCallback obj, Handler handler) {
        super(obj, handler);
    }

    /**
     * Static, taking the forwarder explicitly, because notifyZoomRatioSuggestion is private.
     */
    public static void invokeZoomRatioSuggestion(
            ZoomRatioSuggestionCallbackForwarder obj, Long timestampNs,
            Float zoomRatioSuggestion, CamDevice camDevice) {
        obj.notifyZoomRatioSuggestion(timestampNs, zoomRatioSuggestion, camDevice);
    }

    private void notifyZoomRatioSuggestion(
            Long timestampNs, Float zoomRatioSuggestion, CamDevice camDevice) {
        mTarget.onZoomRatioSuggestion(timestampNs, zoomRatioSuggestion, camDevice);
    }

    /**
     * Returns null when obj is null, so no forwarder exists without a target.
     */
    public static ZoomRatioSuggestionCallbackForwarder newInstance(ZoomRatioSuggestionCallback obj, Handler handler) {
        return obj != null ? new ZoomRatioSuggestionCallbackForwarder(obj, handler) : null;
    }

    @Override
    public void onZoomRatioSuggestion(
            Long timestampNs, Float zoomRatioSuggestion, CamDevice camDevice) {
        // Passes 17 as the trailing argument. The suggestion value travels as a Float object
        // inside the task.
        mHandler.post(new CallbackInfoTask(
                this, timestampNs, zoomRatioSuggestion, camDevice, 17));
    }
}
