package contract;

import app.contract.ViewContract;

/**
 * The overlay that animates the preview between ratios and on the shutter.
 */
public interface PreviewAnimationView extends ViewContract<PreviewAnimationComponent> {
    void onRotationChanged(int rotation);

    void onSlideOffset(float slideOffset);
}
