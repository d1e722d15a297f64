/*
 * Delivers beauty face-detection results to the wrapped UnihalBeautyFaceDetectionCallback on the
 * forwarder's handler. Unlike the forwarders that build task objects, onUnihalBeautyFaceDetection
 * posts a lambda that captures its arguments and calls the private notify method directly.
 * invokeUnihalBeautyFaceDetection offers a static route to that same notify method.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.UnihalBeautyFaceDetectionCallback;

public class UnihalBeautyFaceDetectionCallbackForwarder extends CallbackForwarder<UnihalBeautyFaceDetectionCallback> implements UnihalBeautyFaceDetectionCallback {

    private UnihalBeautyFaceDetectionCallbackForwarder(
            UnihalBeautyFaceDetectionCallback obj, Handler handler) {
        super(obj, handler);
    }

    public static void invokeUnihalBeautyFaceDetection(
            UnihalBeautyFaceDetectionCallbackForwarder obj, UnihalBeautyFaceDetectionCallback.FaceDetectionInfo faceDetectionInfo,
            CamDevice camDevice) {
        obj.notifyUnihalBeautyFaceDetection(faceDetectionInfo, camDevice);
    }

    private void notifyUnihalBeautyFaceDetection(
            UnihalBeautyFaceDetectionCallback.FaceDetectionInfo faceDetectionInfo, CamDevice camDevice) {
        mTarget.onUnihalBeautyFaceDetection(faceDetectionInfo, camDevice);
    }

    /**
     * Null input gives null, so callers must check the result before registering it.
     */
    public static UnihalBeautyFaceDetectionCallbackForwarder newInstance(
            UnihalBeautyFaceDetectionCallback obj, Handler handler) {
        return obj != null ? new UnihalBeautyFaceDetectionCallbackForwarder(obj, handler) : null;
    }

    @Override
    public void onUnihalBeautyFaceDetection(
            UnihalBeautyFaceDetectionCallback.FaceDetectionInfo faceDetectionInfo, CamDevice camDevice) {
        // The lambda captures faceDetectionInfo and camDevice by reference. The target sees the
        // object's state as of when the handler runs it, not as of when it was posted.
        mHandler.post(() -> notifyUnihalBeautyFaceDetection(faceDetectionInfo, camDevice));
    }
}
