package app.contract;

/**
 * The touch panel over the preview.
 */
public interface GestureEventView extends ViewContract<GestureEventPresenter> {
}
