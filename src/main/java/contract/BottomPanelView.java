/*
 * View side of the bottom panel, bound to a BasePresenter through ViewContract; the presenter
 * pushes insets, orientation, rotation, mode and button states into it and can reach the thumbnail
 * view.
 */
package contract;

import android.graphics.Rect;
import android.widget.ImageView;

import app.contract.ViewContract;
import app.presenter.BasePresenter;

/**
 * The bottom panel: gallery thumbnail, record and switch-camera buttons.
 */
public interface BottomPanelView extends ViewContract<BasePresenter> {
    void onInsetsChanged(Rect insets);

    void onOrientationChanged(int orientation);

    void updateLayoutForRotation(int rotation);

    void setButtonsAlpha(float alpha);

    ImageView getImageThumbnailView();

    void setMode(int mode);

    void setRecordingButtonEnabled(boolean enabled);

    void setSwitchRecordFacingSupported(boolean supported);
}
