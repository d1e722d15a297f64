package app.contract;

/**
 * The overlay shown on the sub screen.
 */
public interface OverlayView extends ViewContract<OverlayComponent> {
    void onDisplayModeChanged(int displayMode);

    void onSlide(float slideOffset);

    void onItemCountChanged(int count);
}
