/*
 * Listener for pet detection results, passing a PetDetectionTotalInfo and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PetDetectionInfo;

public interface PetDetectionInfoCallback extends MakerCallback {

    /**
     * Unlike the other detection callbacks here, it carries no request sequence.
     */
    void onPetDetectionInfoChanged(PetDetectionTotalInfo petDetectionTotalInfo, CamDevice camDevice);

    /**
     * Immutable pair of the per-pet entries and the crop region, with no getters declared.
     */
    class PetDetectionTotalInfo {
        private final PetDetectionInfo[] mPetDetectionInfo;
        private final Rect mCropRegion;

        public PetDetectionTotalInfo(PetDetectionInfo[] petDetectionInfo, Rect cropRegion) {
            mPetDetectionInfo = petDetectionInfo;
            mCropRegion = cropRegion;
        }
    }
}
