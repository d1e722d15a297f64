/*
 * Listener and mutable holder for lens readings: aperture, current position, focus distance and
 * lens state. The holder is filled either through the four-argument constructor or field by field
 * through setters. reset() nulls all four fields so one instance can be reused between results.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface LensInfoCallback extends MakerCallback {
    /**
     * Source-only marker with no members; it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LensState {
    }

    void onLensInfoChanged(Long requestSequence, LensInfo lensInfo, CamDevice camDevice);

    /**
     * Providing Lens Info By this class.
     */
    class LensInfo {
        /**
         * Float and Integer boxes let each reading stay null when it is absent.
         */
        private Float mLensAperture;
        private Integer mLensCurrentPosition;
        private Float mLensFocusDistance;
        private Integer mLensState;

        public LensInfo() {
        }

        /**
         * Argument order is aperture, position, distance, state; the two Floats and two Integers
         * are easy to swap without a compile error.
         */
        public LensInfo(Float lensAperture, Integer lensCurrentPosition, Float lensFocusDistance, Integer lensState) {
            mLensAperture = lensAperture;
            mLensCurrentPosition = lensCurrentPosition;
            mLensFocusDistance = lensFocusDistance;
            mLensState = lensState;
        }

        public Float getLensAperture() {
            return mLensAperture;
        }

        public Integer getLensCurrentPosition() {
            return mLensCurrentPosition;
        }

        public Float getLensFocusDistance() {
            return mLensFocusDistance;
        }

        public Integer getLensState() {
            return mLensState;
        }

        /**
         * Clears every reading so the next fill starts from nulls rather than from the previous
         * result.
         */
        public void reset() {
            mLensAperture = null;
            mLensCurrentPosition = null;
            mLensFocusDistance = null;
            mLensState = null;
        }

        public void setLensAperture(Float lensAperture) {
            mLensAperture = lensAperture;
        }

        public void setLensCurrentPosition(Integer lensCurrentPosition) {
            mLensCurrentPosition = lensCurrentPosition;
        }

        public void setLensFocusDistance(Float lensFocusDistance) {
            mLensFocusDistance = lensFocusDistance;
        }

        public void setLensState(Integer lensState) {
            mLensState = lensState;
        }

        @Override
        public String toString() {
            // Under Locale.UK, %f prints six decimals, e.g. an aperture of 1.8 shows as 1.800000;
            // any null field prints as null.
            return String.format(Locale.UK, "LensAperture(%f) LensCurrentPosition(%d) LensFocusDistance(%f) LensState(%d)",
                    mLensAperture, mLensCurrentPosition, mLensFocusDistance, mLensState);
        }
    }
}
