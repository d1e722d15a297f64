package contract;

import android.graphics.Rect;

import app.contract.ViewContract;
import pen.PenSettings;

/**
 * The pen drawer with its pen types, colour panel, stamp popup and stroke size.
 */
public interface PenDrawerView extends ViewContract<PenPresenter> {
    void updateBottomMargins();

    void hide();

    void show();

    boolean isVisible();

    void setCameraFacing(boolean isRearCamera);

    void setPanelAlpha(float alpha);

    void setPenSoundButtonSelected(boolean isSelected);

    boolean isColorPanelVisible();

    void showColorPanel(PenSettings penSettings);

    void hideColorPanel();

    void setPenTypeFocus(int position);

    void setPenActionBarVisible(boolean visible);

    void setPenSoundButtonVisible(boolean visible);

    boolean isStampPopupVisible();

    void showStampPopup(PenSettings penSettings);

    void closeStampPopup();

    void setStampSize(int position);

    void setColorPalette(int position);

    void setDrawerSide(int side);

    void showPenTypeList();

    void setScreenMode(int screenMode);

    void onOrientationChanged(int orientation);

    void onInsetsChanged(Rect systemInsets);
}
