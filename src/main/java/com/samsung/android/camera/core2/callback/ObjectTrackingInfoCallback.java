/*
 * Listener for object tracking results; each call passes the request sequence, an
 * ObjectTrackingInfo and the CamDevice. The holder is immutable and gathers the AF state, AF
 * regions, tracking regions, tracking state and crop region.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ObjectTrackingInfoCallback extends MakerCallback {
    /**
     * Source-only marker with no members, not retained at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ObjectTrackingState {
    }

    /**
     * @param requestSequence Capture request sequence.
     **/
    void onObjectTrackingInfoChanged(Long requestSequence, ObjectTrackingInfo objectTrackingInfo, CamDevice camDevice);

    /**
     * Every field is final and set once, so there are no setters or reset; no getters are declared
     * either.
     */
    class ObjectTrackingInfo {
        private final Integer mAfState;
        private final MeteringRectangle[] mAfRegions;
        private final MeteringRectangle[] mObjectTrackingRegions;
        private final Integer mObjectTrackingState;
        private final Rect mCropRegion;

        /**
         * Arrays and the Rect are stored by reference without copying, so later changes by the
         * caller are reflected here.
         */
        public ObjectTrackingInfo(Integer afState,
                                  MeteringRectangle[] afRegions,
                                  MeteringRectangle[] objectTrackingRegions,
                                  Integer objectTrackingState,
                                  Rect cropRegion) {
            mAfState = afState;
            mAfRegions = afRegions;
            mObjectTrackingRegions = objectTrackingRegions;
            mObjectTrackingState = objectTrackingState;
            mCropRegion = cropRegion;
        }
    }
}
