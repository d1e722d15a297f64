package com.samsung.android.camera.core2.container;

import java.util.Locale;

/**
 * One event found in a slow-motion recording, from its start time to its end time.
 */
public class SlowMotionEvent {
    public final long startTime;
    public final long endTime;

    public SlowMotionEvent(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "SlowMotionEvent(%d - %d)", startTime, endTime);
    }
}
