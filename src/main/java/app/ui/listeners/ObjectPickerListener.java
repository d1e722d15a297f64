package app.ui.listeners;

import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;

/**
 * Listener of the object picker's scanner and motion list. While the scan area is being dragged no
 * pick is scheduled; letting it go schedules the pick of the object inside it.
 */
public final class ObjectPickerListener implements PickerScannerListener {
    public final ObjectPickerView pickerView;

    public ObjectPickerListener(ObjectPickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void setPickerExpanded(boolean expanded) {
        if (expanded) {
            pickerView.stopScanAnimation();
        } else {
            pickerView.startScanAnimation();
        }
    }
}
