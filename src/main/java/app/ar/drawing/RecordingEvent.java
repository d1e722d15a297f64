/*
 * Five recording events, in the form passed to RecordingController.notifyEvent.
 */
package app.ar.drawing;

public enum RecordingEvent {
    RECORD_STARTED,
    RECORD_RESUMED,
    RECORD_PAUSED,
    RECORD_STOPPED,
    RECORD_CANCELLED;
}
