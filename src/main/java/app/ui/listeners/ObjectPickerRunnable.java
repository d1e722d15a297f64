package app.ui.listeners;

import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;

/**
 * Deferred object picker update, by kind: 0 turns the picker's buttons to the last motion offset,
 * 1 disables the scanner being hidden.
 */
public final class ObjectPickerRunnable implements Runnable {
    public final ObjectPickerView view;
    public final int kind;

    public ObjectPickerRunnable(ObjectPickerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            float degrees = (int) view.pickerOffset;
            view.doneButton.setRotation(degrees);
            view.rescanButton.setRotation(degrees);
        } else {
            view.setScannerEnabled(false);
        }
    }
}
