package contract;

import app.contract.ViewContract;

/**
 * The overlay that marks the tracked face regions.
 */
public interface RoiLayoutView extends ViewContract<RoiComponent> {
    void onRotationChanged(int rotation);

    void onSlideOffset(float slideOffset);

    void setLayoutMode(int mode);
}
