package app.ar.drawing;

/**
 * Hears from the recording manager and the system broadcasts what happens to a recording:
 * its events and elapsed time, its tracks starting, its limits and what interrupts it.
 */
public interface RecordingController {
    /**
     * The recorder tracks have started.
     */
    void pause();
    void setElapsedTime(long elapsedTime);
    /**
     * Audio focus was lost or the device shuts down.
     */
    void onRecordingInterrupted();
    /**
     * A call restricts recording (true) or no longer does (false).
     */
    void onRecordingRestricted(boolean restricted);
    /**
     * The maximum duration was reached.
     */
    void stopActiveRecording();
    /**
     * The maximum file size was reached.
     */
    void finish();
    void onStorageUnmounted();
    void notifyEvent(RecordingEvent recordingEvent);
}
