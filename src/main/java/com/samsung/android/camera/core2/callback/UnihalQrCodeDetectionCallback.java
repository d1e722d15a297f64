/*
 * Delivers QR code detection output to a listener as a QrCodeDetectionInfo, which fixes at
 * construction the QR code data strings, their metering rectangles and the crop region.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

public interface UnihalQrCodeDetectionCallback extends MakerCallback {
    void onUnihalQrCodeDetected(QrCodeDetectionInfo detectionInfo, CamDevice camDevice);

    /**
     * Both arrays are stored as the caller passed them, so any later change the caller makes to
     * either array shows up here.
     */
    public static class QrCodeDetectionInfo {
        private final Rect mCropRegion;
        private final String[] mQrCodeData;
        private final MeteringRectangle[] mQrCodeRegions;

        public QrCodeDetectionInfo(String[] qrCodeData, MeteringRectangle[] qrCodeRegions, Rect cropRegion) {
            this.mQrCodeData = qrCodeData;
            this.mQrCodeRegions = qrCodeRegions;
            this.mCropRegion = cropRegion;
        }
    }
}
