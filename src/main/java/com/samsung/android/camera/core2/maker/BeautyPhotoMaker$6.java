/*
 * Sends QR code node events to the QR code detection listener registered with the maker. Error
 * codes go to the listener's onError, and each detection goes to onQRCodeDetected with its decoded
 * text, points and bitmap. Both paths pass along the maker's camera device and drop the event when
 * there is no device or no listener.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Bitmap;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;

import java.util.Optional;

class BeautyPhotoMaker$6 implements SaivQRCodeNode.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$6(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry points used by the callback consumers
    public static void dispatchError(int errorCode, CamDevice camDevice, QRCodeDetectionEventCallback qRCodeDetectionEventCallback) {
        lambda$onError$0(errorCode, camDevice, qRCodeDetectionEventCallback);
    }

    public static void dispatchQRCodeDetected(String str, int[] points, Bitmap bitmap, CamDevice camDevice, QRCodeDetectionEventCallback qRCodeDetectionEventCallback) {
        // The text, point array and bitmap are passed straight to the listener together with the
        // device captured when the event fired.
        lambda$onQRCodeDetected$1(str, points, bitmap, camDevice, qRCodeDetectionEventCallback);
    }

    private static void lambda$onError$0(int errorCode, CamDevice camDevice, QRCodeDetectionEventCallback qRCodeDetectionEventCallback) {
        qRCodeDetectionEventCallback.onError(errorCode, camDevice);
    }

    private static void lambda$onQRCodeDetected$1(String str, int[] points, Bitmap bitmap, CamDevice camDevice, QRCodeDetectionEventCallback qRCodeDetectionEventCallback) {
        qRCodeDetectionEventCallback.onQRCodeDetected(str, points, bitmap, camDevice);
    }

    @Override
    public void onError(int errorCode) {
        CamDevice camDevice = this.maker.mCamDevice;
        if (camDevice != null) {
            // The device is captured here and then given to the consumer, so the error is reported
            // with the device that passed this null check.
            Optional.ofNullable(this.maker.mMakerCallbackManager.getQRCodeDetectionEventCallback()).ifPresent(new StateCallbackConsumer(errorCode, 4, camDevice));
        }
    }

    @Override
    public void onQRCodeDetected(String str, int[] points, Bitmap bitmap) {
        CamDevice camDevice = this.maker.mCamDevice;
        if (camDevice != null) {
            // The detection is dropped while the maker has no device, and also when no QR listener
            // is registered.
            Optional.ofNullable(this.maker.mMakerCallbackManager.getQRCodeDetectionEventCallback()).ifPresent(new DetectionEventConsumer(str, points, bitmap, camDevice, 3));
        }
    }
}
