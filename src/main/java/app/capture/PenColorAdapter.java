/*
 * A GridPagerAdapter for pen colors: it passes the pen color horizontal-margin dimension to the
 * base class, creates each item holder as a CaptureEventTask bound to this adapter and the parent
 * RecyclerView, and keeps the listener to be told of color picks. prepareItem only checks that the
 * item is a non-null TextColorItem.
 */
package app.capture;

import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import app.gif.TextColorItem;
import app.grid.GridItemHolder;
import app.grid.GridPagerAdapter;
import app.palette.ColorSelectionListener;

public final class PenColorAdapter extends GridPagerAdapter {
    public final ColorSelectionListener selectionListener;

    public PenColorAdapter(Resources resources, ColorSelectionListener listener) {
        super(resources.getDimensionPixelSize(com.samsung.android.beltetra.R.dimen.pen_color_layout_recycler_horizontal_margin));
        java.util.Objects.requireNonNull(resources, "resources");
        this.selectionListener = listener;
    }

    @Override // app.grid.GridPagerAdapter
    public final GridItemHolder createItemHolder(RecyclerView parent) {
        return new CaptureEventTask(this, parent);
    }

    @Override // app.grid.GridPagerAdapter
    public final void prepareItem(Object obj) {
        TextColorItem textColorItem = (TextColorItem) obj;
        // A non-TextColorItem fails with ClassCastException on the cast above, and a null one
        // fails here.
        java.util.Objects.requireNonNull(textColorItem, "item");
    }
}
