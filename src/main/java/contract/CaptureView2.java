package contract;

import app.contract.ViewContract;
import app.gif.CaptureViewItem;

/**
 * The capture list shown beside the preview in flex mode.
 */
public interface CaptureView2 extends ViewContract<CaptureViewComponent> {
    void onItemCountChanged(int size);

    void onSlide(float slideOffset);

    void onDisplayModeChanged(int mode);

    void setItemChecked(CaptureViewItem item);

    void setNeedToHide(boolean needToHide);

    void setSelectionMode(boolean selectionMode);
}
