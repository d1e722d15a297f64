/*
 * Delivers document detection output to a listener as a DocumentDetectionInfo, which fixes at
 * construction the array of document region points and the crop region, storing both as passed.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Point;
import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

public interface UnihalDocumentDetectionCallback extends MakerCallback {
    void onUnihalDocumentDetected(DocumentDetectionInfo detectionInfo, CamDevice camDevice);

    public static class DocumentDetectionInfo {
        private final Rect mCropRegion;
        private final Point[] mDocumentRegion;

        public DocumentDetectionInfo(Point[] documentRegion, Rect cropRegion) {
            this.mDocumentRegion = documentRegion;
            this.mCropRegion = cropRegion;
        }
    }
}
