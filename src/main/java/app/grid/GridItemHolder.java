package app.grid;

import android.view.View;

import java.util.List;

/**
 * One cell of a GridPagerAdapter page. The adapter keeps its position and pool slot, binds it to
 * an item (with the selection states sent as payloads) and unbinds it when the page is cleared.
 */
public abstract class GridItemHolder {
    public int position = -1;
    public int slot;

    public abstract View getView();

    public abstract void bind(Object item, boolean selected, List states);

    public abstract void unbind();
}
