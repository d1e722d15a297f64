/*
 * Item adapter for the pen type list. Every view type gets a PenItemViewHolder wired for pen type
 * clicks. The constructor reads from resources the vertical offsets and the spoken strings for
 * selected and deselected items.
 */
package app.capture;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.ui.listeners.PenDrawerHolder;
import app.adapter.ViewHolderBase;
import app.ui.selection.ItemAdapter;

import com.samsung.android.beltetra.R;

/** Displays supported pen type selection items. */
public final class PenTypeAdapter extends ItemAdapter {
    /**
     * Path from a pen type click to the pen drawer presenter.
     */
    public final PenDrawerHolder listener;
    /**
     * Y offsets in pixels, read from dimension resources, for deselected and selected items.
     */
    public final int deselectedOffset;
    public final int selectedOffset;
    public final String notSelectedDescription;
    public final String selectedDescription;

    @Override
    public final ViewHolderBase onCreateViewHolder(RecyclerView recyclerView,
                                                   int n2) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "parent");
        // The view type argument is ignored, so every row gets the same kind of holder.
        return new PenItemViewHolder(this, recyclerView);
    }

    public PenTypeAdapter(Context context, PenDrawerHolder listener) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.listener = listener;

        this.deselectedOffset = context.getResources()
                .getDimensionPixelSize(R.dimen.pen_type_item_y_offset_deselected);
        this.selectedOffset = context.getResources()
                .getDimensionPixelSize(R.dimen.pen_type_item_y_offset_selected);

        // Accessibility strings for the two selection states.
        String string = context.getString(R.string.tts_selected);
        Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.string.tts_selected)");
        this.selectedDescription = string;

        String string2 = context.getString(R.string.tts_not_selected);
        Intrinsics.checkExpressionValueIsNotNull(string2, "context.getString(" +
                "R.string.tts_not_selected)");
        this.notSelectedDescription = string2;
    }
}
