/*
 * Moves document-detection results onto the handler thread for the wrapped
 * UnihalDocumentDetectionCallback. onUnihalDocumentDetected posts a lambda that calls the private
 * notify method, which calls mTarget. The static invoke method reaches the same notify method for
 * callers that already run on the right thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.UnihalDocumentDetectionCallback;

public class UnihalDocumentDetectionCallbackForwarder extends CallbackForwarder<UnihalDocumentDetectionCallback> implements UnihalDocumentDetectionCallback {

    private UnihalDocumentDetectionCallbackForwarder(UnihalDocumentDetectionCallback obj, Handler handler) {
        super(obj, handler);
    }

    public static void invokeUnihalDocumentDetected(
            UnihalDocumentDetectionCallbackForwarder obj, UnihalDocumentDetectionCallback.DocumentDetectionInfo documentDetectionInfo, CamDevice camDevice) {
        obj.notifyUnihalDocumentDetected(documentDetectionInfo, camDevice);
    }

    private void notifyUnihalDocumentDetected(
            UnihalDocumentDetectionCallback.DocumentDetectionInfo documentDetectionInfo, CamDevice camDevice) {
        mTarget.onUnihalDocumentDetected(documentDetectionInfo, camDevice);
    }

    /**
     * Only a null callback produces null. Any non-null callback is wrapped, even when handler is
     * null.
     */
    public static UnihalDocumentDetectionCallbackForwarder newInstance(UnihalDocumentDetectionCallback obj, Handler handler) {
        return obj != null ? new UnihalDocumentDetectionCallbackForwarder(obj, handler) : null;
    }

    @Override
    public void onUnihalDocumentDetected(
            UnihalDocumentDetectionCallback.DocumentDetectionInfo documentDetectionInfo, CamDevice camDevice) {
        // The lambda holds a reference to documentDetectionInfo, so any change the sender makes
        // before the handler runs it is seen by the target.
        mHandler.post(() -> notifyUnihalDocumentDetected(documentDetectionInfo, camDevice));
    }
}
