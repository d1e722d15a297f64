package app.ar.drawing;

/**
 * Registers with the camera dialogs to hear their creation, clicks and dismissal.
 */
public interface BelteTraObserver {
}
