/*
 * Delivers software face detection results to a target callback on the supplied handler's thread.
 * newInstance returns null for a null target, and the private notify method hands the captured
 * arguments to the target unchanged.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.hardware.camera2.params.Face;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;

public class SwFaceDetectionEventCallbackForwarder extends CallbackForwarder<SwFaceDetectionEventCallback> implements
    SwFaceDetectionEventCallback {
    private SwFaceDetectionEventCallbackForwarder(SwFaceDetectionEventCallback target,
        Handler handler) {
        super(target, handler);
    }

    public static SwFaceDetectionEventCallbackForwarder newInstance(
        SwFaceDetectionEventCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new SwFaceDetectionEventCallbackForwarder(target, handler);
    }

    @Override
    public void onSwFaceDetection(Face[] faces, CamDevice camDevice) {
        // The Face array is shared with the caller, so any write to it before the handler runs
        // this task shows up in what the target receives.
        mHandler.post(() -> notifySwFaceDetection(faces, camDevice));
    }

    private void notifySwFaceDetection(Face[] faces,
        CamDevice camDevice) {
        mTarget.onSwFaceDetection(faces, camDevice);
    }
}
