/*
 * Contract for the 3D text editor view, which takes color position, face, flex mode, progress and
 * orientation updates.
 */
package app.contract;

import app.presenter.BasePresenter;

/**
 * The editor for 3D text.
 */
public interface TextEditorView extends ViewContract<BasePresenter> {
    void setSelectedTextColorPosition(int position);

    void setFaceSelected(boolean faceSelected);

    void onFlexModeChanged(int mode);

    void onProgressChanged(float value);

    void onOrientationChanged(int orientation);
}
