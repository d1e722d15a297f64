package app.ar.drawing;

/**
 * Recording operations plus notifyEvent for reporting a RecordingEvent.
 */
public interface RecordingController {
    void pause();
    void setElapsedTime(long elapsedTime);
    void start();
    void setMuted(boolean muted);
    void resume();
    void finish();
    void cancel();
    void notifyEvent(RecordingEvent recordingEvent);
}
