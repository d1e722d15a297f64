/*
 * Delivers auto-framing results, with a timestamp and the source device, and defines the mutable
 * holder for them. The holder carries the manual tracking state, the manual and automatic tracking
 * regions, and a crop rectangle. Every field may be null, and reset sets all four to null so one
 * holder can be cleared and refilled. toString renders both region arrays through
 * Arrays.deepToString and the crop rectangle through its own toString, for a single log line.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface AutoFramingInfoCallback extends MakerCallback {

    class AutoFramingInfo {
        /**
         * The two region arrays are stored as given, never copied, so edits to the caller's arrays
         * remain visible through the getters.
         */
        private MeteringRectangle[] mAutoFramingManualTrackingRegions;
        private Integer mAutoFramingManualTrackingState;
        private MeteringRectangle[] mAutoFramingTrackingRegions;
        /**
         * Rect is a mutable Android type, and the holder keeps the caller's instance, so changing
         * it elsewhere changes what this holder reports.
         */
        private Rect mCropRegion;

        public AutoFramingInfo() {
        }

        /**
         * Arguments run state, manual regions, automatic regions, crop; both region parameters are
         * MeteringRectangle[], so swapping them compiles silently.
         */
        public AutoFramingInfo(Integer autoFramingManualTrackingState, MeteringRectangle[] autoFramingManualTrackingRegions, MeteringRectangle[] autoFramingTrackingRegions, Rect cropRegion) {
            this.mAutoFramingManualTrackingState = autoFramingManualTrackingState;
            this.mAutoFramingManualTrackingRegions = autoFramingManualTrackingRegions;
            this.mAutoFramingTrackingRegions = autoFramingTrackingRegions;
            this.mCropRegion = cropRegion;
        }

        public MeteringRectangle[] getAutoFramingManualTrackingRegions() {
            return this.mAutoFramingManualTrackingRegions;
        }

        public Integer getAutoFramingManualTrackingState() {
            return this.mAutoFramingManualTrackingState;
        }

        public MeteringRectangle[] getAutoFramingTrackingRegions() {
            return this.mAutoFramingTrackingRegions;
        }

        public Rect getCropRegion() {
            return this.mCropRegion;
        }

        /**
         * Clears the crop rectangle along with the tracking values, leaving nothing from an
         * earlier frame.
         */
        public void reset() {
            this.mAutoFramingManualTrackingState = null;
            this.mAutoFramingManualTrackingRegions = null;
            this.mAutoFramingTrackingRegions = null;
            this.mCropRegion = null;
        }

        public void setAutoFramingManualTrackingRegions(MeteringRectangle[] autoFramingManualTrackingRegions) {
            this.mAutoFramingManualTrackingRegions = autoFramingManualTrackingRegions;
        }

        public void setAutoFramingManualTrackingState(Integer autoFramingManualTrackingState) {
            this.mAutoFramingManualTrackingState = autoFramingManualTrackingState;
        }

        public void setAutoFramingTrackingRegions(MeteringRectangle[] autoFramingTrackingRegions) {
            this.mAutoFramingTrackingRegions = autoFramingTrackingRegions;
        }

        public void setCropRegion(Rect cropRegion) {
            this.mCropRegion = cropRegion;
        }

        @Override
        public String toString() {
            // Null arrays and a null crop all print as "null", and an empty array prints as "[]";
            // only the state uses %d.
            return String.format(Locale.UK, "AutoFramingManualTrackingState(%d), AutoFramingManualTrackingRegions(%s), AutoFramingTrackingRegions(%s), CropRegion(%s)", new Object[]{this.mAutoFramingManualTrackingState, Arrays.deepToString(this.mAutoFramingManualTrackingRegions), Arrays.deepToString(this.mAutoFramingTrackingRegions), this.mCropRegion});
        }
    }

    /**
     * Applies only to the manual tracking state; the regions and crop have no marker annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AutoFramingManualTrackingState {
    }

    /**
     * The timestamp is a boxed Long, so it may be null.
     */
    void onAutoFramingInfoChanged(Long timeStamp, AutoFramingInfo autoFramingInfo, CamDevice camDevice);
}
