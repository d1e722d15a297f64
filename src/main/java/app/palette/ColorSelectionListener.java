package app.palette;

import app.gif.TextColorItem;

/**
 * Hears a tap on a text color of the color grid.
 */
public interface ColorSelectionListener {
    void onTextColorClicked(int position, TextColorItem item);
}
