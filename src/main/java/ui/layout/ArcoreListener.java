package ui.layout;

/**
 * Insets of the four sides of a layout, possibly turned with the screen.
 */
public interface ArcoreListener {
    int getTop();

    int getLeft();

    int getBottom();

    int getRight();
}
