package app.ar.drawing;

/**
 * Hears whether undo and redo are available. Single method, usable as a lambda.
 */
public interface ModeChangeListener {
    void onUndoRedoStateChanged(boolean canUndo, boolean canRedo);
}
