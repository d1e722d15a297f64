package contract;

import android.graphics.Rect;

import app.contract.ViewContract;

/**
 * The GIF sticker drawer with its search box and sticker list.
 */
public interface GifDrawerView extends ViewContract<GifDrawerComponent> {
    void onKeyboardRectChanged(Rect windowRect);

    void onSlideOffsetChanged(float offset);

    void onOrientationChanged(int orientation);

    void setLayoutMode(int mode);

    void setFaceSelected(boolean isFaceSelected);

    void setGifCategoryName(String name);
}
