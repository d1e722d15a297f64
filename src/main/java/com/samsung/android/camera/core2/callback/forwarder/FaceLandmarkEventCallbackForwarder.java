/*
 * Relays face landmark data blobs to a FaceLandmarkEventCallback on a Handler's thread, in the
 * same shape as the face alignment forwarder. onFaceLandmarkData posts a lambda that calls the
 * private dispatch, and deliverFaceLandmarkData calls that dispatch immediately on the caller's
 * thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;

public class FaceLandmarkEventCallbackForwarder extends CallbackForwarder<FaceLandmarkEventCallback> implements FaceLandmarkEventCallback {

    private FaceLandmarkEventCallbackForwarder(FaceLandmarkEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverFaceLandmarkData(final FaceLandmarkEventCallbackForwarder thiz,
                                               final byte[] data, final CamDevice srcDevice) {
        thiz.dispatchFaceLandmarkData(data, srcDevice);
    }

    private void dispatchFaceLandmarkData(byte[] data, CamDevice srcDevice) {
        mTarget.onFaceLandmarkData(data, srcDevice);
    }

    public static FaceLandmarkEventCallbackForwarder newInstance(final FaceLandmarkEventCallback target, Handler handler) {
        return target != null ? new FaceLandmarkEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onFaceLandmarkData(final byte[] data, final CamDevice srcDevice) {
        // Only the reference to data is captured, so a reused buffer must not be overwritten
        // before the lambda runs.
        mHandler.post(() -> dispatchFaceLandmarkData(data, srcDevice));
    }
}
