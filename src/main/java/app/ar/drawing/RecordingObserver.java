/*
 * Adds no members of its own to FaceController and only gives it another type name.
 */
package app.ar.drawing;

public interface RecordingObserver extends FaceController {
}
