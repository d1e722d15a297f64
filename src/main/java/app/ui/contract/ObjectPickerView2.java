package app.ui.contract;

import android.graphics.Rect;

import app.contract.ViewContract;
import app.presenter.BasePresenter;

/**
 * The object picker: scanner, guide, motion list and done button.
 */
public interface ObjectPickerView2 extends ViewContract<BasePresenter> {
    void updateButtonBackground(Rect rect);

    void onOrientationChanged(int orientation);

    void setMotionOffset(float offset);

    float[] getScanningRect();
}
