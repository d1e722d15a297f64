package app.ui.model;

import java.util.List;

/**
 * The pen types of the pen drawer, in drawer order, and the index of the selected one.
 */
public final class PenTypeState {
    public final List items;
    public final int selectedIndex;

    public PenTypeState(List items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String toString() {
        return "PenTypeState(items=" + items + ", selectedIndex=" + selectedIndex + ")";
    }
}
