package app.grid;

import app.ui.selection.SelectionState;

/**
 * Payload of a page change: the selection state of the item at position.
 */
public final class ModeItem {
    public final int position;
    public final SelectionState state;

    public ModeItem(int position, SelectionState state) {
        this.position = position;
        this.state = state;
    }
}
