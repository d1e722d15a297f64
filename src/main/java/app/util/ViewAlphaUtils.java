/*
 * Thin static forwarders to EventLogger. One-argument events and screens go to logEvent, every
 * two-string variant goes to logEventWithDetail, and states go to logState; checkNotNull is the
 * only member with logic of its own.
 */
package app.util;

import android.content.Context;

import app.logging.EventLogger;

/**
 * Usage logging of the capture, toolbar and bottom panel controls.
 */
public final class ViewAlphaUtils {

    /**
     * Static use only; nothing creates an instance.
     */
    private ViewAlphaUtils() {
    }

    public static void logEvent(String eventId) {
        EventLogger.logEvent(eventId);
    }

    /**
     * The four two-string methods differ only in name, and each passes both strings unchanged to
     * EventLogger.logEventWithDetail.
     */
    public static void logEvent(String eventId, String detail) {
        EventLogger.logEventWithDetail(eventId, detail);
    }

    public static void logEventDetail(String eventId, String detail) {
        EventLogger.logEventWithDetail(eventId, detail);
    }

    public static void logEventWithValue(String eventId, String value) {
        EventLogger.logEventWithDetail(eventId, value);
    }

    public static void sendEvent(String eventId, String detail) {
        EventLogger.logEventWithDetail(eventId, detail);
    }

    public static void logState(String state) {
        EventLogger.logState(state);
    }

    /**
     * Throws instead of returning quietly, so a caller stops before it uses a null context.
     */
    public static void checkNotNull(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
    }

    /** A screen shown (screen view log). */
    public static void logScreen(String screenId) {
        // Screen ids are logged as plain events with no detail, just like logEvent(screenId).
        EventLogger.logEvent(screenId);
    }
}
