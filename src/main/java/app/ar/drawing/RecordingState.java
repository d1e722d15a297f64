/*
 * Constants naming the stages of a recording, from idle through stopping.
 */
package app.ar.drawing;

public enum RecordingState {
    IDLE,
    PREPARING,
    STARTING,
    CAPTURING,
    RECORDING,
    SWITCHING_RECORD_FACING,
    STOPPING;
}
