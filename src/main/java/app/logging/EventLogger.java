package app.logging;

import android.util.Log;

/**
 * Usage event log: an event id, with a detail value where the event has one.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";

    private EventLogger() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEventWithDetail(String eventId, String detail) {
        Log.i(TAG, "event " + eventId + ", detail " + detail);
    }

    /** A state the screen is in (status log). */
    public static void logState(String state) {
        Log.i(TAG, "state " + state);
    }
}
