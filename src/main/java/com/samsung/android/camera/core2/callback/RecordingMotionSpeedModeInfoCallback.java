/*
 * Listener and mutable holder for the recording motion speed mode and the suggested mode, reported
 * per capture request sequence. The holder is built with both values or empty, filled through
 * setters and cleared by reset() for reuse.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Does not extend MakerCallback, unlike the bokeh, lens and night scene callbacks.
 */
public interface RecordingMotionSpeedModeInfoCallback {
    /**
     * Source-only marker with no members, dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RecordingMotionSpeedMode {
    }

    /**
     * @param requestSequence Capture request sequence.
     **/
    void onRecordingMotionSpeedModeInfoChanged(Long requestSequence, RecordingMotionSpeedModeInfo recordingMotionSpeedModeInfo, CamDevice camDevice);

    /**
     * Providing Recording MotionSpeedMode Info By this class.
     */
    class RecordingMotionSpeedModeInfo {
        /**
         * Current mode and suggested mode are kept apart, so a suggestion never overwrites the
         * active value.
         */
        private Integer mRecordingMotionSpeedMode;
        private Integer mRecordingSuggestedMotionSpeedMode;

        public RecordingMotionSpeedModeInfo() {
        }

        public RecordingMotionSpeedModeInfo(Integer recordingMotionSpeedMode, Integer recordingSuggestedMotionSpeedMode) {
            mRecordingMotionSpeedMode = recordingMotionSpeedMode;
            mRecordingSuggestedMotionSpeedMode = recordingSuggestedMotionSpeedMode;
        }

        public Integer getRecordingMotionSpeedMode() {
            return mRecordingMotionSpeedMode;
        }

        public Integer getRecordingSuggestedMotionSpeedMode() {
            return mRecordingSuggestedMotionSpeedMode;
        }

        /**
         * Nulls both modes so a reused holder reports nothing until it is refilled.
         */
        public void reset() {
            mRecordingMotionSpeedMode = null;
            mRecordingSuggestedMotionSpeedMode = null;
        }

        /**
         * The capitalised parameter is an ordinary local name; it replaces the stored current
         * mode.
         */
        public void setRecordingMotionSpeedMode(Integer RecordingMotionSpeedMode) {
            mRecordingMotionSpeedMode = RecordingMotionSpeedMode;
        }

        public void setRecordingSuggestedMotionSpeedMode(Integer recordingSuggestedMotionSpeedMode) {
            mRecordingSuggestedMotionSpeedMode = recordingSuggestedMotionSpeedMode;
        }

        @Override
        public String toString() {
            // Unset modes print as null, e.g. RecordingMotionSpeedMode(0),
            // RecordingSuggestedMotionSpeedMode(null).
            return String.format(Locale.UK, "RecordingMotionSpeedMode(%d), RecordingSuggestedMotionSpeedMode(%d)",
                    mRecordingMotionSpeedMode, mRecordingSuggestedMotionSpeedMode);
        }
    }
}
