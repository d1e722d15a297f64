package app.ar.drawing;

/**
 * The camera settings as a state the engine and the mode handlers read.
 */
public interface CameraState {
}
