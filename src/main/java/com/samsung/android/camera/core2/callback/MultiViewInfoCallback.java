/*
 * Listener for multi-view crop region updates; each call passes the request sequence, a
 * MultiViewInfo and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MultiViewInfoCallback extends MakerCallback {

    /**
     * Source-only marker with no members, not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MultiViewCropRoiStates {
    }

    /**
     * @param requestSequence Capture request sequence.
     **/
    void onMultiViewInfoChanged(Long requestSequence, MultiViewInfo multiViewInfo, CamDevice camDevice);

    /**
     * Providing MultiView Info By this class.
     */
    class MultiViewInfo {
        /**
         * Set only through the constructor and read by no getter; the array is stored as given.
         */
        private MeteringRectangle[] mMultiViewCropRoiRects;

        public MultiViewInfo(MeteringRectangle[] multiViewCropRoiRects) {
            mMultiViewCropRoiRects = multiViewCropRoiRects;
        }
    }
}
