/*
 * Passes QR code detections and errors to a wrapped QRCodeDetectionEventCallback on the handler's
 * thread. A detection carries a string, an int array and a Bitmap, and it is posted with the
 * device as an EventResultTask. An error carries an int and is posted as a lambda that calls the
 * private deliver method. The constructor is private, so only newInstance builds one, and it
 * returns null for a null callback.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Bitmap;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;

public class QRCodeDetectionEventCallbackForwarder extends CallbackForwarder<QRCodeDetectionEventCallback> implements QRCodeDetectionEventCallback {
    // Entry points for the posted runnables to reach the private delivery methods.
    public static void dispatchQRCodeDetected(QRCodeDetectionEventCallbackForwarder qRCodeDetectionEventCallbackForwarder, String str, int[] iArr, Bitmap bitmap, CamDevice camDevice) {
        qRCodeDetectionEventCallbackForwarder.deliverQRCodeDetected(str, iArr, bitmap, camDevice);
    }

    public static void dispatchError(QRCodeDetectionEventCallbackForwarder qRCodeDetectionEventCallbackForwarder, int i, CamDevice camDevice) {
        qRCodeDetectionEventCallbackForwarder.deliverError(i, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback
    public void onError(int i, CamDevice camDevice) {
        // The int and the device are captured when onError is called. The target is called later
        // on the handler's thread, not inside this call.
        this.mHandler.post(() -> deliverError(i, camDevice));
    }

    @Override // com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback
    public void onQRCodeDetected(String str, int[] iArr, Bitmap bitmap, CamDevice camDevice) {
        // Posted to EventResultTask with code 2. The string, array and Bitmap are passed along
        // exactly as received.
        this.mHandler.post(new EventResultTask(this, str, iArr, bitmap, camDevice, 2));
    }

    private QRCodeDetectionEventCallbackForwarder(QRCodeDetectionEventCallback qRCodeDetectionEventCallback, Handler handler) {
        super(qRCodeDetectionEventCallback, handler);
    }

    private void deliverError(int i, CamDevice camDevice) {
        this.mTarget.onError(i, camDevice);
    }

    private void deliverQRCodeDetected(String str, int[] iArr, Bitmap bitmap, CamDevice camDevice) {
        this.mTarget.onQRCodeDetected(str, iArr, bitmap, camDevice);
    }

    /**
     * Only the callback is tested for null. The handler goes to the base class unchecked.
     */
    public static QRCodeDetectionEventCallbackForwarder newInstance(QRCodeDetectionEventCallback qRCodeDetectionEventCallback, Handler handler) {
        if (qRCodeDetectionEventCallback == null) {
            return null;
        }
        return new QRCodeDetectionEventCallbackForwarder(qRCodeDetectionEventCallback, handler);
    }
}
