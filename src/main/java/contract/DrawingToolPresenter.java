package contract;

/**
 * The presenter of the drawing tool bar: the tool clicks.
 */
public interface DrawingToolPresenter {
    void onPenClicked();

    void onScanClicked();

    void onGifClicked();

    void onTextClicked();
}
