/*
 * Listener and mutable holder for hyperlapse state and trigger values reported per capture request
 * sequence. HyperlapseInfo can be built with both values or empty and then filled through setters.
 * It has no reset(), so a reused instance keeps its old values until they are overwritten.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface HyperlapseInfoCallback extends MakerCallback {
    /**
     * Source-only markers with no members; they are not kept at runtime and enforce no value
     * range.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface HyperlapseState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface HyperlapseTrigger {
    }

    /**
     * @param requestSequence Capture request sequence.
     **/
    void onHyperlapseInfoChanged(Long requestSequence, HyperlapseInfo hyperlapseInfo, CamDevice camDevice);

    /**
     * Providing Hyperlapse Info By this class.
     */
    class HyperlapseInfo {
        /**
         * Both fields start null when the empty constructor is used.
         */
        private Integer mHyperlapseState;
        private Integer mHyperlapseTrigger;

        public HyperlapseInfo() {
        }

        public HyperlapseInfo(Integer hyperlapseState, Integer hyperlapseTrigger) {
            mHyperlapseState = hyperlapseState;
            mHyperlapseTrigger = hyperlapseTrigger;
        }

        public Integer getHyperlapseState() {
            return mHyperlapseState;
        }

        public Integer getHyperlapseTrigger() {
            return mHyperlapseTrigger;
        }

        public void setHyperlapseState(Integer hyperlapseState) {
            mHyperlapseState = hyperlapseState;
        }

        public void setHyperlapseTrigger(Integer hyperlapseTrigger) {
            mHyperlapseTrigger = hyperlapseTrigger;
        }

        @Override
        public String toString() {
            // %d accepts the boxed Integer and prints null for an unset value, e.g.
            // HyperlapseState(null), HyperlapseTrigger(2).
            return String.format(Locale.UK, "HyperlapseState(%d), HyperlapseTrigger(%d)",
                    mHyperlapseState, mHyperlapseTrigger);
        }
    }
}
