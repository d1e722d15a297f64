/*
 * View side of the drawing tool bar, whose clicks go to DrawingToolPresenter; callers show or hide
 * it and push alpha, rotation, panel mode and scan button state.
 */
package contract;

import android.graphics.Rect;

import app.contract.ViewContract;

/**
 * The bar of drawing tools: pen, scan, GIF and text.
 */
public interface DrawingToolView extends ViewContract<DrawingToolPresenter> {
    void show();

    void hide();

    void setButtonsAlpha(float alpha);

    void updateLayoutDirection(int rotation);

    void onOrientationChanged(int orientation);

    void updateForRect(Rect sampleRect);

    void setPanelMode(int panelMode);

    void animateScanButton();

    void setScanButtonVisibility(boolean visible);
}
