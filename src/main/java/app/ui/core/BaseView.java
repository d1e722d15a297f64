package app.ui.core;

/**
 * A view that follows the layout of the drawing toolbar.
 */
public interface BaseView {
}
