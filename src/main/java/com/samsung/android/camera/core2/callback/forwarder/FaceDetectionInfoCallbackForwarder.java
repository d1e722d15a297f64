/*
 * Delivers per-stream face detection results to a FaceDetectionInfoCallback on a Handler's thread.
 * onFaceDetection posts a ForwardCallbackTask holding this forwarder, the stream id, the
 * FaceDetectionInfo and the code 20, and deliverFaceDetection is the direct path that runs the
 * private dispatch, the only place the target's onFaceDetection is called, on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;

public class FaceDetectionInfoCallbackForwarder extends CallbackForwarder<FaceDetectionInfoCallback> implements FaceDetectionInfoCallback {

    private FaceDetectionInfoCallbackForwarder(FaceDetectionInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverFaceDetection(final FaceDetectionInfoCallbackForwarder thiz,
                                            final Long streamId, final FaceDetectionInfo info, final CamDevice srcDevice) {
        thiz.dispatchFaceDetection(streamId, info, srcDevice);
    }

    private void dispatchFaceDetection(Long streamId, FaceDetectionInfo info, CamDevice srcDevice) {
        mTarget.onFaceDetection(streamId, info, srcDevice);
    }

    public static FaceDetectionInfoCallbackForwarder newInstance(final FaceDetectionInfoCallback target, Handler handler) {
        // A null target means a null forwarder, so callers must check before use.
        return target != null ? new FaceDetectionInfoCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onFaceDetection(final Long streamId, final FaceDetectionInfo info, final CamDevice srcDevice) {
        mHandler.post(new ForwardCallbackTask(this, streamId, info, srcDevice, 20));
    }
}
