/*
 * Moves text-detection results onto the forwarder's handler before they reach the wrapped
 * TextDetectionInfoCallback. onTextDetectionInfo queues a CallbackInfoTask. Later, the static
 * invokeTextDetectionInfo calls the private notify method, which calls mTarget.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.TextDetectionInfoCallback;

public class TextDetectionInfoCallbackForwarder extends CallbackForwarder<TextDetectionInfoCallback> implements TextDetectionInfoCallback {

    private TextDetectionInfoCallbackForwarder(
            TextDetectionInfoCallback obj, Handler handler) {
        super(obj, handler);
    }

    public static void invokeTextDetectionInfo(
            TextDetectionInfoCallbackForwarder obj, Long timestampNs,
            Integer frameCaptureId, CamDevice camDevice) {
        obj.notifyTextDetectionInfo(timestampNs, frameCaptureId, camDevice);
    }

    private void notifyTextDetectionInfo(
            Long timestampNs, Integer frameCaptureId, CamDevice camDevice) {
        mTarget.onTextDetectionInfo(timestampNs, frameCaptureId, camDevice);
    }

    /**
     * Returns null when no callback is given, so callers get null instead of a forwarder with
     * nothing to forward to. The handler is not checked.
     */
    public static TextDetectionInfoCallbackForwarder newInstance(
            TextDetectionInfoCallback obj, Handler handler) {
        return obj != null ? new TextDetectionInfoCallbackForwarder(obj, handler) : null;
    }

    @Override
    public void onTextDetectionInfo(
            Long timestampNs, Integer frameCaptureId, CamDevice camDevice) {
        // Passes 14 as the task's last argument, the same slot the touch-AE, zoom-lock and
        // zoom-ratio forwarders fill with 15, 16 and 17.
        mHandler.post(new CallbackInfoTask(
                this, timestampNs, frameCaptureId, camDevice, 14));
    }
}
