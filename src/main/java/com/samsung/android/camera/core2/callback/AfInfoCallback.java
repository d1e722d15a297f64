/*
 * Delivers auto-focus mode, state, trigger, an extended info code and focus regions, with a
 * timestamp and the source device, and defines the mutable holder for them. Every field is
 * nullable, and reset clears all five so one holder can be cleared and refilled. toString prints
 * the four codes and then the regions, in that order, for logging.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface AfInfoCallback extends MakerCallback {

    class AfInfo {

        /**
         * Kept by reference with no copy in the setter or getter, so the holder and the caller
         * share one array.
         */
        private MeteringRectangle[] mAfRegions;
        private Integer mAfState;
        private Integer mAfTrigger;
        private Integer mAfMode;
        private Integer mExtendedAfInfo;

        public AfInfo() {
        }

        /**
         * Four Integer arguments come in a row (mode, state, trigger, extended info) before the
         * regions, so swapping any two of them compiles and stores the wrong values.
         */
        public AfInfo(Integer afMode, Integer afState, Integer afTrigger, Integer extendedAfInfo, MeteringRectangle[] afRegions) {
            this.mAfMode = afMode;
            this.mAfState = afState;
            this.mAfTrigger = afTrigger;
            this.mExtendedAfInfo = extendedAfInfo;
            this.mAfRegions = afRegions;
        }

        public Integer getAfMode() {
            return this.mAfMode;
        }

        public MeteringRectangle[] getAfRegions() {
            return this.mAfRegions;
        }

        public Integer getAfState() {
            return this.mAfState;
        }

        public Integer getAfTrigger() {
            return this.mAfTrigger;
        }

        public Integer getExtendedAfInfo() {
            return this.mExtendedAfInfo;
        }

        /**
         * Clears the regions as well as the four codes, so a field missing from the next update
         * reads as null rather than as a stale value.
         */
        public void reset() {
            this.mAfMode = null;
            this.mAfState = null;
            this.mAfTrigger = null;
            this.mAfRegions = null;
            this.mExtendedAfInfo = null;
        }

        public void setAfMode(Integer afMode) {
            this.mAfMode = afMode;
        }

        public void setAfRegions(MeteringRectangle[] afRegions) {
            this.mAfRegions = afRegions;
        }

        public void setAfState(Integer afState) {
            this.mAfState = afState;
        }

        public void setAfTrigger(Integer afTrigger) {
            this.mAfTrigger = afTrigger;
        }

        public void setExtendedAfInfo(Integer extendedAfInfo) {
            this.mExtendedAfInfo = extendedAfInfo;
        }

        @Override
        public String toString() {
            // With mode 1, state 2, trigger 0, extended info null and null regions, this yields
            // "AfMode(1), AfState(2), AfTrigger(0), ExtendedAfInfo(null), AfRegions(null)".
            return String.format(Locale.UK, "AfMode(%d), AfState(%d), AfTrigger(%d), ExtendedAfInfo(%d), AfRegions(%s)", new Object[]{this.mAfMode, this.mAfState, this.mAfTrigger, this.mExtendedAfInfo, Arrays.deepToString(this.mAfRegions)});
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AfMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AfState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AfTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ExtendedAfInfo {
    }

    /**
     * The holder passed in is the same mutable type, so a receiver that keeps it may see later
     * changes made by the sender.
     */
    void onAfInfoChanged(Long timeStamp, AfInfo afInfo, CamDevice camDevice);
}
