package app.ar.drawing;

/**
 * Hears that the preview layout has changed, so the preview rect is to be read again.
 */
public interface ArEngine {
    void onPreviewLayoutChanged();
}
