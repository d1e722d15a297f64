package app.ar.drawing;

/**
 * The host that the engine's capture and preview events are reported back to.
 */
public interface FaceController {
}
