/*
 * RecyclerView holder for one page of GridPagerAdapter, built on a ConstraintLayout that fills the
 * width and wraps its height. holders lists the item cells currently placed in the container, and
 * range gives the item positions they cover. clear unbinds each cell, removes its view and returns
 * it to the adapter's view pool under its slot, then empties both the list and the range.
 */
package app.grid;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ViewHolderBase;

import java.util.ArrayList;

import kotlin.ranges.IntRange;

/**
 * One page of a GridPagerAdapter: a row of item holders for the item positions in range.
 */
public final class PageHolder extends ViewHolderBase {
    public final GridPagerAdapter adapter;
    public final ConstraintLayout container;
    public final ArrayList<GridItemHolder> holders = new ArrayList<>();
    public IntRange range = IntRange.Companion.getEMPTY();

    public PageHolder(GridPagerAdapter adapter, RecyclerView parent) {
        this(adapter, new ConstraintLayout(parent.getContext()));
    }

    private PageHolder(GridPagerAdapter adapter, ConstraintLayout container) {
        super(container);
        this.adapter = adapter;
        this.container = container;
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Unbinds the holders and gives them back to the adapter's pool. */
    public void clear() {
        for (GridItemHolder holder : holders) {
            holder.unbind();
            View view = holder.getView();
            container.removeView(view);
            adapter.getViewPool().recycle(holder.slot, holder);
        }
        holders.clear();
        // An empty range means the page covers no positions until range is set again.
        range = IntRange.Companion.getEMPTY();
    }
}
