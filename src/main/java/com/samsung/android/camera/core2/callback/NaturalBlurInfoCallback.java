/*
 * Listener and mutable holder for natural blur tracking results: manual and automatic tracking
 * regions, a tracking state and the crop region. Unlike BokehInfo, this holder exposes a getter
 * for its crop region. It is filled by the full constructor or by setters, and reset() returns
 * every field to null for reuse.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface NaturalBlurInfoCallback extends MakerCallback {
    /**
     * Source-only marker with no members; tracking state values are not checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface NaturalBlurTrackingState {
    }

    /**
     * @param requestSequence Capture request sequence.
     **/
    void onNaturalBlurInfoChanged(Long requestSequence, NaturalBlurInfo naturalBlurInfo, CamDevice camDevice);

    /**
     * Providing NaturalBlur Info By this class.
     */
    class NaturalBlurInfo {
        /**
         * Arrays are stored and returned by reference, so callers share them with the holder.
         */
        private MeteringRectangle[] mNaturalBlurManualTrackingRegions;
        private MeteringRectangle[] mNaturalBlurTrackingRegions;
        private Integer mNaturalBlurTrackingState;
        private Rect mCropRegion;

        public NaturalBlurInfo() {
        }

        /**
         * The parameter autoTrackingRegions feeds mNaturalBlurTrackingRegions and blurState feeds
         * mNaturalBlurTrackingState, so the argument names differ from the getter names.
         */
        public NaturalBlurInfo(MeteringRectangle[] manualTrackingRegions,
                               MeteringRectangle[] autoTrackingRegions,
                               Integer blurState,
                               Rect cropRegion) {
            mNaturalBlurManualTrackingRegions = manualTrackingRegions;
            mNaturalBlurTrackingRegions = autoTrackingRegions;
            mNaturalBlurTrackingState = blurState;
            mCropRegion = cropRegion;
        }

        public Rect getCropRegion() {
            return mCropRegion;
        }

        public MeteringRectangle[] getNaturalBlurManualTrackingRegions() {
            return mNaturalBlurManualTrackingRegions;
        }

        public MeteringRectangle[] getNaturalBlurTrackingRegions() {
            return mNaturalBlurTrackingRegions;
        }

        public Integer getNaturalBlurTrackingState() {
            return mNaturalBlurTrackingState;
        }

        /**
         * Nulls all four fields, including the crop region, so a reused holder reports no stale
         * regions.
         */
        public void reset() {
            mNaturalBlurManualTrackingRegions = null;
            mNaturalBlurTrackingRegions = null;
            mNaturalBlurTrackingState = null;
            mCropRegion = null;
        }

        public void setCropRegion(Rect cropRegion) {
            mCropRegion = cropRegion;
        }

        public void setNaturalBlurManualTrackingRegions(MeteringRectangle[] naturalBlurManualTrackingRegions) {
            mNaturalBlurManualTrackingRegions = naturalBlurManualTrackingRegions;
        }

        public void setNaturalBlurTrackingRegions(MeteringRectangle[] naturalBlurTrackingRegions) {
            mNaturalBlurTrackingRegions = naturalBlurTrackingRegions;
        }

        public void setNaturalBlurTrackingState(Integer naturalBlurTrackingState) {
            mNaturalBlurTrackingState = naturalBlurTrackingState;
        }

        @Override
        public String toString() {
            // Arrays.deepToString prints null for a null array, so a fresh holder shows
            // NaturalBlurManualTrackingRegions(null), NaturalBlurTrackingRegions(null),
            // NaturalBlurTrackingState(null), CropRegion(null).
            return String.format(Locale.UK, "NaturalBlurManualTrackingRegions(%s),"
                            + " NaturalBlurTrackingRegions(%s), NaturalBlurTrackingState(%d), CropRegion(%s)",
                    Arrays.deepToString(mNaturalBlurManualTrackingRegions),
                    Arrays.deepToString(mNaturalBlurTrackingRegions),
                    mNaturalBlurTrackingState, mCropRegion);
        }
    }
}
