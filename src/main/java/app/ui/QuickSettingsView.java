/*
 * Declares the calls a presenter makes on the quick settings bar: laying it out by bounds,
 * orientation, menu side, slide offset and top margin, and setting its buttons' visibility,
 * selection, enabled state, new badge and ratio image.
 */
package app.ui;

import android.graphics.Rect;

import app.contract.ViewContract;
import app.presenter.BasePresenter;

/**
 * The quick settings bar: ratio, cover screen, discard and settings buttons.
 */
public interface QuickSettingsView extends ViewContract<BasePresenter> {
    void onBoundsChanged(Rect bounds);

    void applyOrientation(int orientation);

    void setMenuSide(int menuSide);

    void setSlideOffset(float slideOffset);

    void applyTopMargin(int orientation);

    void setCoverScreenButtonVisible(boolean visible);

    void setCoverScreenButtonSelected(boolean selected);

    void setDiscardButtonEnabled(boolean enabled);

    void setNewBadgeVisibility(boolean visible);

    void setRatioImage(int ratioType);
}
