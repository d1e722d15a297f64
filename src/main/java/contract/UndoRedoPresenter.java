package contract;

/**
 * The presenter of the undo and redo buttons.
 */
public interface UndoRedoPresenter {
    void undo();

    void redo();

    boolean isRatioOneToOne();

    boolean isRatio16To9();

    boolean onUndoLongPress();

    boolean onRedoLongPress();
}
