/*
 * Item adapter for the stamp list that builds a stamp holder for every view type, whose clicks
 * reach the pen drawer presenter through listener.
 */
package app.capture;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.ui.listeners.PenDrawerHolder;
import app.adapter.ViewHolderBase;
import app.ui.selection.ItemAdapter;

/**
 *  Displays supported stamp selection items.
 */
public final class StampAdapter extends ItemAdapter {
    public final PenDrawerHolder listener;

    @Override
    public final ViewHolderBase onCreateViewHolder(RecyclerView recyclerView, int viewType) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "parent");
        return new PenItemViewHolder(this, recyclerView);
    }

    public StampAdapter(PenDrawerHolder holder) {
        this.listener = holder;
    }
}
