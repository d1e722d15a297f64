package contract;

import android.graphics.Rect;

import app.contract.ViewContract;

/**
 * The pen drawer that slides in beside the preview.
 */
public interface PenDrawerContract extends ViewContract<PenDrawerComponent> {
    void updateBackgroundFor(Rect rect);

    void onConfigChanged(int type);

    void onDragStateChanged(int state);

    void onOffsetChanged(float offset);
}
