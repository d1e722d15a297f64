/*
 * Delivers a QR result text with its int region and a Bitmap, or reports an int error code.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Bitmap;

import com.samsung.android.camera.core2.CamDevice;

public interface QRCodeDetectionEventCallback extends MakerCallback {
    void onQRCodeDetected(String resultText, int[] region, Bitmap bitmap, CamDevice camDevice);

    void onError(int error, CamDevice camDevice);
}
