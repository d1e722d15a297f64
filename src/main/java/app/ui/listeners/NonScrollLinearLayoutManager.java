package app.ui.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the object picker's short motion list, which always shows all its items and
 * never scrolls: orientation 0 lays it out in a row, 1 in a column. The list kind (0 phone, 1
 * tablet) makes no difference to the layout.
 */
public final class NonScrollLinearLayoutManager extends LinearLayoutManager {

    public NonScrollLinearLayoutManager(int orientation, int listKind) {
        super(null, orientation, false);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
