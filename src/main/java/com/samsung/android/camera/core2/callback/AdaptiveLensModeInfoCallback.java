/*
 * Delivers the adaptive lens condition, mode state and mode, together with the device they came
 * from, and defines a mutable holder for those three values. Each value is a boxed Integer, so
 * null can stand for a value not set, and reset returns all three to null so the same holder can
 * be cleared and refilled. The three annotations have source retention, so they carry no data at
 * run time.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface AdaptiveLensModeInfoCallback extends MakerCallback {

    class AdaptiveLensModeInfo {

        private Integer mAdaptiveLensCondition;
        private Integer mAdaptiveLensMode;
        private Integer mAdaptiveLensModeState;

        public AdaptiveLensModeInfo() {
        }

        /**
         * Arguments run condition, state, mode, which is not the field declaration order; all are
         * Integer, so swapping state and mode compiles silently.
         */
        public AdaptiveLensModeInfo(Integer adaptiveLensCondition, Integer adaptiveLensModeState, Integer adaptiveLensMode) {
            this.mAdaptiveLensCondition = adaptiveLensCondition;
            this.mAdaptiveLensModeState = adaptiveLensModeState;
            this.mAdaptiveLensMode = adaptiveLensMode;
        }

        public Integer getAdaptiveLensCondition() {
            return this.mAdaptiveLensCondition;
        }

        public Integer getAdaptiveLensMode() {
            return this.mAdaptiveLensMode;
        }

        public Integer getAdaptiveLensModeState() {
            return this.mAdaptiveLensModeState;
        }

        public void reset() {
            this.mAdaptiveLensCondition = null;
            this.mAdaptiveLensModeState = null;
            this.mAdaptiveLensMode = null;
        }

        public void setAdaptiveLensCondition(Integer adaptiveLensCondition) {
            this.mAdaptiveLensCondition = adaptiveLensCondition;
        }

        public void setAdaptiveLensMode(Integer adaptiveLensMode) {
            this.mAdaptiveLensMode = adaptiveLensMode;
        }

        public void setAdaptiveLensModeState(Integer adaptiveLensModeState) {
            this.mAdaptiveLensModeState = adaptiveLensModeState;
        }

        @Override
        public String toString() {
            // %d prints a null Integer as "null", and Locale.UK keeps digit formatting independent
            // of the device locale; for example (1, 0, 2) gives "AdaptiveLensCondition(1),
            // AdaptiveLensModeState(0), AdaptiveLensMode(2)".
            return String.format(Locale.UK, "AdaptiveLensCondition(%d), AdaptiveLensModeState(%d), AdaptiveLensMode(%d)", new Object[]{this.mAdaptiveLensCondition, this.mAdaptiveLensModeState, this.mAdaptiveLensMode});
        }
    }

    /**
     * Source retention means these markers are dropped at compile time and cannot be read by
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AdaptiveLensCondition {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AdaptiveLensMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AdaptiveLensModeState {
    }

    void onAdaptiveLensModeInfoChanged(AdaptiveLensModeInfo adaptiveLensModeInfo, CamDevice camDevice);
}
