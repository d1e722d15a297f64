/*
 * Relays face alignment data blobs to a FaceAlignmentEventCallback on a Handler's thread. Unlike
 * the stream-based forwarders, onFaceAlignmentData posts a lambda that calls the private dispatch
 * itself, so no task class or numeric code is involved; deliverFaceAlignmentData reaches the same
 * dispatch synchronously on the caller's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;

public class FaceAlignmentEventCallbackForwarder extends CallbackForwarder<FaceAlignmentEventCallback> implements FaceAlignmentEventCallback {

    private FaceAlignmentEventCallbackForwarder(FaceAlignmentEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverFaceAlignmentData(final FaceAlignmentEventCallbackForwarder thiz,
                                                final byte[] data, final CamDevice srcDevice) {
        thiz.dispatchFaceAlignmentData(data, srcDevice);
    }

    private void dispatchFaceAlignmentData(byte[] data, CamDevice srcDevice) {
        mTarget.onFaceAlignmentData(data, srcDevice);
    }

    public static FaceAlignmentEventCallbackForwarder newInstance(final FaceAlignmentEventCallback target, Handler handler) {
        return target != null ? new FaceAlignmentEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onFaceAlignmentData(final byte[] data, final CamDevice srcDevice) {
        // The lambda captures the array reference, not a copy, so the buffer must stay unchanged
        // until the handler runs it.
        mHandler.post(() -> dispatchFaceAlignmentData(data, srcDevice));
    }
}
