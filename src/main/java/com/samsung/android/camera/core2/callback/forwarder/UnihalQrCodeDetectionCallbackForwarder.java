/*
 * Posts QR-code detection results to the wrapped UnihalQrCodeDetectionCallback through the
 * forwarder's handler. onUnihalQrCodeDetected queues a lambda that calls the private notify
 * method, which calls mTarget when the handler runs it. invokeUnihalQrCodeDetected reaches notify
 * without posting.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.UnihalQrCodeDetectionCallback;

public class UnihalQrCodeDetectionCallbackForwarder extends CallbackForwarder<UnihalQrCodeDetectionCallback> implements UnihalQrCodeDetectionCallback {

    private UnihalQrCodeDetectionCallbackForwarder(UnihalQrCodeDetectionCallback obj, Handler handler) {
        super(obj, handler);
    }

    /**
     * Calls the target synchronously on the current thread, with no handler hop.
     */
    public static void invokeUnihalQrCodeDetected(
            UnihalQrCodeDetectionCallbackForwarder obj, UnihalQrCodeDetectionCallback.QrCodeDetectionInfo qrCodeDetectionInfo, CamDevice camDevice) {
        obj.notifyUnihalQrCodeDetected(qrCodeDetectionInfo, camDevice);
    }

    private void notifyUnihalQrCodeDetected(
            UnihalQrCodeDetectionCallback.QrCodeDetectionInfo qrCodeDetectionInfo, CamDevice camDevice) {
        mTarget.onUnihalQrCodeDetected(qrCodeDetectionInfo, camDevice);
    }

    /**
     * Returns null for a null callback instead of a forwarder that would call a null target.
     */
    public static UnihalQrCodeDetectionCallbackForwarder newInstance(UnihalQrCodeDetectionCallback obj, Handler handler) {
        return obj != null ? new UnihalQrCodeDetectionCallbackForwarder(obj, handler) : null;
    }

    @Override
    public void onUnihalQrCodeDetected(
            UnihalQrCodeDetectionCallback.QrCodeDetectionInfo qrCodeDetectionInfo, CamDevice camDevice) {
        // Returns right after queuing, so detection results are delivered in posting order on the
        // handler thread.
        mHandler.post(() -> notifyUnihalQrCodeDetected(qrCodeDetectionInfo, camDevice));
    }
}
