/*
 * Delivers auto-exposure mode, state, extra mode and metering regions, with a timestamp and the
 * source device, and defines the mutable holder for them. All fields may be null, and reset nulls
 * all four so one holder can be cleared and refilled. toString turns the holder into one line for
 * logs.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface AeInfoCallback extends MakerCallback {

    class AeInfo {

        private Integer mAeExtraMode;
        private Integer mAeMode;
        /**
         * Stored as passed; neither the setter nor the getter copies it, so later changes to the
         * caller's array show through here.
         */
        private MeteringRectangle[] mAeRegions;
        private Integer mAeState;

        public AeInfo() {
        }

        /**
         * Arguments run mode, state, regions, extra mode; mode, state and extra mode are all
         * Integer, so mixing them up compiles silently.
         */
        public AeInfo(Integer aeMode, Integer aeState, MeteringRectangle[] aeRegions, Integer aeExtraMode) {
            this.mAeMode = aeMode;
            this.mAeState = aeState;
            this.mAeRegions = aeRegions;
            this.mAeExtraMode = aeExtraMode;
        }

        public Integer getAeExtraMode() {
            return this.mAeExtraMode;
        }

        public Integer getAeMode() {
            return this.mAeMode;
        }

        public MeteringRectangle[] getAeRegions() {
            return this.mAeRegions;
        }

        public Integer getAeState() {
            return this.mAeState;
        }

        public void reset() {
            this.mAeMode = null;
            this.mAeState = null;
            this.mAeRegions = null;
            this.mAeExtraMode = null;
        }

        public void setAeExtraMode(Integer aeExtraMode) {
            this.mAeExtraMode = aeExtraMode;
        }

        public void setAeMode(Integer aeMode) {
            this.mAeMode = aeMode;
        }

        public void setAeRegions(MeteringRectangle[] aeRegions) {
            this.mAeRegions = aeRegions;
        }

        public void setAeState(Integer aeState) {
            this.mAeState = aeState;
        }

        @Override
        public String toString() {
            // Arrays.deepToString prints a null array as "null" and an empty one as "[]"; each
            // rectangle appears through its own toString.
            return String.format(Locale.UK, "AeMode(%d), AeState(%d), AeRegions(%s), AeExtraMode(%d)", new Object[]{this.mAeMode, this.mAeState, Arrays.deepToString(this.mAeRegions), this.mAeExtraMode});
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AeExtraMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AeMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AeState {
    }

    /**
     * The timestamp is a boxed Long and so may be null.
     */
    void onAeInfoChanged(Long timeStamp, AeInfo aeInfo, CamDevice camDevice);
}
