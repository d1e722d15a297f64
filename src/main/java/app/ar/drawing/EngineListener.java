package app.ar.drawing;

/**
 * Hears from the engine that the preview has started.
 */
public interface EngineListener {
    void onStartPreviewCompleted();
}
