package app.ui.listeners;

/**
 * Hears the object picker's scanner: expanded while the user drags its handles, not expanded once
 * they let go.
 */
public interface PickerScannerListener {
    void setPickerExpanded(boolean expanded);
}
