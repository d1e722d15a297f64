/*
 * View side of the recording indicator; callers set the time background's color by paused state
 * and its visibility, plus rotation, slide offset, layout and preview bounds.
 */
package contract;

import android.graphics.Rect;

import app.contract.ViewContract;

/**
 * The recording time indicator.
 */
public interface RecordingIndicatorView extends ViewContract<RecordingIndicatorComponent> {
    void setTimeBgColor(boolean paused);

    void setTimeBgVisibility(boolean visible);

    void onRotationChanged(int rotation);

    void onSlideOffset(float slideOffset);

    void setLayoutMode(int mode);

    void setPreviewBounds(Rect bounds);
}
