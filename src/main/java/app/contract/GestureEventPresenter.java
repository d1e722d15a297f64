package app.contract;

/**
 * The presenter of the touch panel over the preview.
 */
public interface GestureEventPresenter {
}
