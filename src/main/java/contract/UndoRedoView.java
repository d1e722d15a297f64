/*
 * View side of the undo and redo buttons, paired with UndoRedoPresenter; callers enable each
 * button on its own, show or hide both, and push alpha, orientation and rotation.
 */
package contract;

import android.graphics.Rect;

import app.contract.ViewContract;

/**
 * The undo and redo buttons.
 */
public interface UndoRedoView extends ViewContract<UndoRedoPresenter> {
    void updateBackground(Rect frame);

    void updateBottomMargin(boolean isLandscape);

    void onOrientationChanged(int orientation);

    void onDisplayRotation(int rotation);

    void setButtonsAlpha(float alpha);

    void setRedoButtonEnabled(boolean enabled);

    void setUndoButtonEnabled(boolean enabled);

    void hide();

    void show();
}
