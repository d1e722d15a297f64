/*
 * Listener for face detection results; each call passes the request sequence, a FaceDetectionInfo
 * and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamDevice;

public interface FaceDetectionInfoCallback extends MakerCallback {
    void onFaceDetection(Long requestSequence, FaceDetectionInfo faceDetectionInfo, CamDevice camDevice);

    /**
     * Immutable pair of the detected faces and the crop region, set once in the constructor; no
     * getters are declared.
     */
    class FaceDetectionInfo {
        private final Face[] mFaces;
        private final Rect mCropRegion;

        public FaceDetectionInfo(Face[] faces, Rect cropRegion) {
            mFaces = faces;
            mCropRegion = cropRegion;
        }
    }
}
