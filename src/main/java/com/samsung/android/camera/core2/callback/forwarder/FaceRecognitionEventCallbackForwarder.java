package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceRecognitionEventCallback;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;

/**
 * Relays face recognition errors and extracted feature data to the target on the handler's
 * thread, in posting order. The feature data array is passed by reference.
 */
public class FaceRecognitionEventCallbackForwarder extends CallbackForwarder<FaceRecognitionEventCallback>
        implements FaceRecognitionEventCallback {
    private FaceRecognitionEventCallbackForwarder(FaceRecognitionEventCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Returns null when target is null.
     */
    public static FaceRecognitionEventCallbackForwarder newInstance(FaceRecognitionEventCallback target, Handler handler) {
        return target != null ? new FaceRecognitionEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onError(int error, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(error, camDevice));
    }

    @Override
    public void onExtractFeatureData(FaceRecognitionFeatureData[] data, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onExtractFeatureData(data, camDevice));
    }
}
