/*
 * Grid pager adapter for pen colors that builds a PenColorViewHolder per cell. It holds the data
 * those holders read while binding: the pen type that decides the 3D background, and the label
 * that starts each color's content description.
 */
package app.capture;

import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.grid.GridItemHolder;
import app.grid.GridPagerAdapter;
import app.ui.listeners.PenDrawerHolder;
import viewmodel.ImageViewModel;
import pen.color.PenColorItem;

import com.samsung.android.beltetra.R;

/**
 * Displays pen color selection items.
 */
public final class PenColorAdapter2 extends GridPagerAdapter {
    /**
     * Read by PenColorViewHolder.bind; when it is ImageViewModel.ThreeD, solid colors get the 3D
     * background.
     */
    public ImageViewModel penType;
    public final String penColorLabel;
    /**
     * Gives ClickDispatcher its path to the pen drawer presenter.
     */
    public final PenDrawerHolder owner;

    @Override
    public final GridItemHolder createItemHolder(RecyclerView parent) {
        return new PenColorViewHolder(this, parent);
    }

    @Override
    public final void prepareItem(Object item) {
        Intrinsics.checkParameterIsNotNull((PenColorItem) item, "item");
    }

    public PenColorAdapter2(Resources res, PenDrawerHolder holder) {
        // The horizontal margin dimension, in pixels, is passed to the grid pager base class.
        super(res.getDimensionPixelSize(R.dimen.pen_color_layout_recycler_horizontal_margin));
        Intrinsics.checkParameterIsNotNull(res, "resources");
        this.owner = holder;
        String str = res.getString(R.string.pen_color);
        Intrinsics.checkExpressionValueIsNotNull(str, "resources.getString(R.string.pen_color)");
        this.penColorLabel = str;
    }
}
