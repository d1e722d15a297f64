/*
 * Carries super slow motion results to a listener as a timestamp, a SuperSlowMotionInfo and the
 * device. SuperSlowMotionInfo is a mutable holder with four nullable fields. They can be filled at
 * once through the full constructor or one at a time through setters, and reset clears them so one
 * instance can be refilled for the next result. The three nested annotations are source-only
 * markers with no elements.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface SuperSlowMotionInfoCallback extends MakerCallback {
    void onSuperSlowMotionInfoChanged(Long timestamp, SuperSlowMotionInfo info,
            CamDevice camDevice);

    /**
     * With the empty constructor every field is null until a setter runs, so each getter can
     * return null and readers must handle that.
     */
    class SuperSlowMotionInfo {
        private Integer mSuperSlowMotionMode;
        private Integer mSuperSlowMotionState;
        private Integer mSuperSlowMotionTrigger;
        /**
         * The array is held by reference: the constructor, setter and getter all pass the same
         * array object through, so later changes the caller makes to it are visible here.
         */
        private long[] mSuperSlowMotionHalFrcResults;

        public SuperSlowMotionInfo() {
        }

        public SuperSlowMotionInfo(Integer superSlowMotionMode, Integer superSlowMotionState,
                Integer superSlowMotionTrigger, long[] superSlowMotionHalFrcResults) {
            mSuperSlowMotionMode = superSlowMotionMode;
            mSuperSlowMotionState = superSlowMotionState;
            mSuperSlowMotionTrigger = superSlowMotionTrigger;
            mSuperSlowMotionHalFrcResults = superSlowMotionHalFrcResults;
        }

        public long[] getSuperSlowMotionHalFrcResults() {
            return mSuperSlowMotionHalFrcResults;
        }

        public Integer getSuperSlowMotionMode() {
            return mSuperSlowMotionMode;
        }

        public Integer getSuperSlowMotionState() {
            return mSuperSlowMotionState;
        }

        public Integer getSuperSlowMotionTrigger() {
            return mSuperSlowMotionTrigger;
        }

        /**
         * Puts the holder back into the same all-null state as the empty constructor.
         */
        public void reset() {
            mSuperSlowMotionMode = null;
            mSuperSlowMotionState = null;
            mSuperSlowMotionTrigger = null;
            mSuperSlowMotionHalFrcResults = null;
        }

        public void setSuperSlowMotionHalFrcResults(long[] superSlowMotionHalFrcResults) {
            mSuperSlowMotionHalFrcResults = superSlowMotionHalFrcResults;
        }

        public void setSuperSlowMotionMode(Integer superSlowMotionMode) {
            mSuperSlowMotionMode = superSlowMotionMode;
        }

        public void setSuperSlowMotionState(Integer superSlowMotionState) {
            mSuperSlowMotionState = superSlowMotionState;
        }

        public void setSuperSlowMotionTrigger(Integer superSlowMotionTrigger) {
            mSuperSlowMotionTrigger = superSlowMotionTrigger;
        }

        @Override
        public String toString() {
            // Locale.UK keeps the number formatting the same whatever the device locale is. Null
            // fields print as null instead of failing: after reset this gives
            // SuperSlowMotionMode(null) and the same for the other fields, because %d prints null
            // for a null argument and Arrays.toString returns null for a null array.
            return String.format(Locale.UK, "SuperSlowMotionMode(%d), SuperSlowMotionState(%d), " +
                            "SuperSlowMotionTrigger(%d), SuperSlowMotionHalFrcResults(%s)",
                    mSuperSlowMotionMode, mSuperSlowMotionState, mSuperSlowMotionTrigger,
                    Arrays.toString(mSuperSlowMotionHalFrcResults));
        }
    }

    /**
     * Source retention means the compiler drops these markers, and because they have no elements
     * they carry no values and cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SuperSlowMotionTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SuperSlowMotionState {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SuperSlowMotionMode {
    }
}
