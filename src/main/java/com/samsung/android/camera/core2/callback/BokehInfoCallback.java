/*
 * Defines the listener for bokeh result changes and two mutable holders that carry the results.
 * BokehInfo holds plain metering rectangles, and BokehInfo_V2 holds BokehFocusedRectWithPet
 * entries instead. Each holder can be built in one step through its full constructor or filled
 * field by field through setters. reset() nulls all three fields so one instance can be refilled.
 * Each callback method receives the capture request sequence, the holder and the CamDevice that
 * produced it.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.BokehFocusedRectWithPet;
import com.samsung.android.camera.core2.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface BokehInfoCallback extends MakerCallback {
    /**
     * Source-only marker with no members; the compiler discards it, so nothing checks state values
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface BokehState {
    }

    /**
     * @param requestSequence Capture request sequence.
     **/
    void onBokehInfoChanged(Long requestSequence, BokehInfo bokehInfo, CamDevice camDevice);

    /**
     * Takes the same arguments as onBokehInfoChanged except that the holder is the V2 type.
     */
    void onBokehInfoV2Changed(Long requestSequence, BokehInfo_V2 bokehInfo, CamDevice camDevice);

    /**
     * Providing Bokeh Info By this class.
     */
    class BokehInfo {
        /**
         * All fields are boxed or references and start null, so a holder made with the empty
         * constructor reports null until a setter runs.
         */
        private Integer mBokehState;
        private MeteringRectangle[] mBokehFocusedRects;
        /**
         * Has a setter but no getter, so it is only read back through toString().
         */
        private Rect mBokehCropRegion;

        public BokehInfo() {
        }

        public BokehInfo(Integer bokehState, MeteringRectangle[] focusedRects, Rect cropRegion) {
            mBokehState = bokehState;
            mBokehFocusedRects = focusedRects;
            mBokehCropRegion = cropRegion;
        }

        /**
         * Returns the stored array itself, so element changes made by the caller are seen by this
         * holder too.
         */
        public MeteringRectangle[] getBokehFocusedRects() {
            return mBokehFocusedRects;
        }

        public Integer getBokehState() {
            return mBokehState;
        }

        /**
         * Returns the holder to the empty-constructor state, including the crop region, so stale
         * values cannot leak into the next fill.
         */
        public void reset() {
            mBokehState = null;
            mBokehFocusedRects = null;
            mBokehCropRegion = null;
        }

        public void setBokehCropRegion(Rect bokehCropRegion) {
            mBokehCropRegion = bokehCropRegion;
        }

        public void setBokehFocusedRects(MeteringRectangle[] bokehFocusedRects) {
            mBokehFocusedRects = bokehFocusedRects;
        }

        public void setBokehState(Integer bokehState) {
            mBokehState = bokehState;
        }

        @Override
        public String toString() {
            // Locale.UK keeps number formatting fixed, and %d prints null for an unset state, e.g.
            // BokehState(null). The rectangles go through StringUtils.deepToString so their
            // contents are shown instead of an array reference.
            return String.format(Locale.UK, "BokehState(%d), BokehFocusedRects(%s), BokehCropRegion(%s)",
                    mBokehState, StringUtils.deepToString(mBokehFocusedRects), mBokehCropRegion);
        }
    }

    /**
     * Same shape and lifecycle as BokehInfo, but the focused rectangles are
     * BokehFocusedRectWithPet entries.
     */
    class BokehInfo_V2 {
        private Integer mBokehState;
        private BokehFocusedRectWithPet[] mBokehFocusedRectsWithPet;
        private Rect mBokehCropRegion;

        public BokehInfo_V2() {
        }

        public BokehInfo_V2(Integer bokehState, BokehFocusedRectWithPet[] focusedRectsWithPet, Rect cropRegion) {
            mBokehState = bokehState;
            mBokehFocusedRectsWithPet = focusedRectsWithPet;
            mBokehCropRegion = cropRegion;
        }

        public BokehFocusedRectWithPet[] getBokehFocusedRectsWithPet() {
            return mBokehFocusedRectsWithPet;
        }

        public Integer getBokehState() {
            return mBokehState;
        }

        /**
         * Clears all three fields, including the crop region, which has no getter.
         */
        public void reset() {
            mBokehState = null;
            mBokehFocusedRectsWithPet = null;
            mBokehCropRegion = null;
        }

        public void setBokehCropRegion(Rect bokehCropRegion) {
            mBokehCropRegion = bokehCropRegion;
        }

        public void setBokehFocusedRectsWithPet(BokehFocusedRectWithPet[] bokehFocusedRectsWithPet) {
            mBokehFocusedRectsWithPet = bokehFocusedRectsWithPet;
        }

        public void setBokehState(Integer bokehState) {
            mBokehState = bokehState;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "BokehState(%d), mBokehFocusedRectsWithPet(%s), BokehCropRegion(%s)",
                    mBokehState, StringUtils.deepToString(mBokehFocusedRectsWithPet), mBokehCropRegion);
        }
    }
}
