/*
 * Delivers face detection output to a listener as a FaceDetectionInfo, which fixes the faces array
 * and the crop region at construction and stores both as the caller passed them.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamDevice;

public interface UnihalBeautyFaceDetectionCallback extends MakerCallback {
    void onUnihalBeautyFaceDetection(FaceDetectionInfo detectionInfo, CamDevice camDevice);

    public static class FaceDetectionInfo {
        private final Rect mCropRegion;
        private final Face[] mFaces;

        public FaceDetectionInfo(Face[] faces, Rect cropRegion) {
            this.mFaces = faces;
            this.mCropRegion = cropRegion;
        }
    }
}
