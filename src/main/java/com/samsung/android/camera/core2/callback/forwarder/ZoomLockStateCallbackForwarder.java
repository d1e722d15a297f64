/*
 * Routes zoom-lock state changes through the handler to the wrapped ZoomLockStateCallback. The on*
 * method queues a CallbackInfoTask, and the static invokeZoomLockStateChanged leads to the private
 * notify method, which calls mTarget with the timestamp, state and device unchanged.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ZoomLockStateCallback;

public class ZoomLockStateCallbackForwarder extends CallbackForwarder<ZoomLockStateCallback> implements ZoomLockStateCallback {

    private ZoomLockStateCallbackForwarder(
            ZoomLockStateCallback obj, Handler handler) {
        super(obj, handler);
    }

    public static void invokeZoomLockStateChanged(
            ZoomLockStateCallbackForwarder obj, Long timestampNs, Integer zoomState, CamDevice camDevice) {
        obj.notifyZoomLockStateChanged(timestampNs, zoomState, camDevice);
    }

    private void notifyZoomLockStateChanged(
            Long timestampNs, Integer zoomState, CamDevice camDevice) {
        mTarget.onZoomLockStateChanged(timestampNs, zoomState, camDevice);
    }

    /**
     * A null callback gives null. A non-null one is wrapped together with the handler.
     */
    public static ZoomLockStateCallbackForwarder newInstance(ZoomLockStateCallback obj, Handler handler) {
        return obj != null ? new ZoomLockStateCallbackForwarder(obj, handler) : null;
    }

    @Override
    public void onZoomLockStateChanged(Long timestampNs, Integer zoomState, CamDevice camDevice) {
        // Uses 16 as the trailing selector, distinct from 14, 15 and 17 used by the other
        // CallbackInfoTask forwarders here.
        mHandler.post(new CallbackInfoTask(this, timestampNs, zoomState, camDevice, 16));
    }
}
