/*
 * Listener and mutable holder for night scene hints: a night mode suggestion and a night icon
 * state, reported per capture request sequence. The holder is built with both values or empty and
 * filled through setters. reset() nulls both so the instance can be reused.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface NightSceneInfoCallback extends MakerCallback {
    /**
     * Source-only markers with no members; they are discarded at compile time and limit no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface NightModeSuggestion {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface NightIconState {
    }

    /**
     * @param requestSequence Capture request sequence.
     **/
    void onNightSceneInfoChanged(Long requestSequence, NightSceneInfo nightSceneInfo, CamDevice camDevice);

    /**
     * Providing NightScene Info By this class.
     */
    class NightSceneInfo {
        /**
         * Both values are boxed, so null means not reported.
         */
        private Integer mNightModeSuggestion;
        private Integer mNightIconState;

        public NightSceneInfo() {
        }

        /**
         * Argument order is suggestion then icon state, which is the reverse of the getter order
         * below.
         */
        public NightSceneInfo(Integer nightModeSuggestion, Integer nightIconState) {
            mNightModeSuggestion = nightModeSuggestion;
            mNightIconState = nightIconState;
        }

        public Integer getNightIconState() {
            return mNightIconState;
        }

        public Integer getNightModeSuggestion() {
            return mNightModeSuggestion;
        }

        /**
         * Clears both values so the next result does not inherit old ones.
         */
        public void reset() {
            mNightModeSuggestion = null;
            mNightIconState = null;
        }

        public void setNightIconState(Integer nightIconState) {
            mNightIconState = nightIconState;
        }

        public void setNightModeSuggestion(Integer nightModeSuggestion) {
            mNightModeSuggestion = nightModeSuggestion;
        }

        @Override
        public String toString() {
            // Unset values print as null, e.g. NightModeSuggestion(1), NightIconState(null).
            return String.format(Locale.UK, "NightModeSuggestion(%d), NightIconState(%d)",
                    mNightModeSuggestion, mNightIconState);
        }
    }
}
