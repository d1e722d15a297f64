/*
 * Contract that the drawing toolbar view fulfils for DrawingToolbarComponent: it takes layout
 * changes such as insets, orientation, slide offset, display mode and item count, plus the
 * visible, selected and enabled states of its tool buttons.
 */
package app.contract;

import android.graphics.Rect;

import contract.DrawingToolbarComponent;

/**
 * The drawing toolbar: pen, scan, GIF, text, eraser, undo and redo buttons.
 */
public interface DrawingToolbarView extends ViewContract<DrawingToolbarComponent> {
    void onInsetsChanged(Rect insets);

    void onItemCountChanged(int size);

    void onOrientationChanged(int orientation);

    void onSlide(float slideOffset);

    void onDisplayModeChanged(int mode);

    void setEraserButtonSelected(boolean selected);

    void setGifButtonVisibility(boolean visible);

    void setPenButtonSelected(boolean selected);

    void setRedoButtonEnabled(boolean enabled);

    void setScanButtonVisibility(boolean visible);

    void setTextButtonVisibility(boolean visible);

    void setUndoButtonEnabled(boolean enabled);
}
