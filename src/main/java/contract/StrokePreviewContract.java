package contract;

import app.contract.ViewContract;

/**
 * The popup that previews the pen stroke while its size changes.
 */
public interface StrokePreviewContract extends ViewContract<StrokePreviewComponent> {
    void onRotationChanged(int rotation);

    void onSlideOffset(float slideOffset);
}
