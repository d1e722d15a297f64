package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.selection.SelectionState;

/**
 * Base of the app's list adapters: holders are created for the RecyclerView itself, and binding
 * with no payload goes to onBindViewHolder(position, holder). A selection change is sent as a
 * payload so the holder can animate it.
 */
public abstract class AdapterBase extends RecyclerView.Adapter<ViewHolderBase> {
    public final ItemChangeNotifier changeNotifier = new ItemChangeNotifier(this);

    public abstract ViewHolderBase onCreateViewHolder(RecyclerView parent, int viewType);

    @Override
    public final ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder((RecyclerView) parent, viewType);
    }

    public void onBindViewHolder(int position, ViewHolderBase holder) {
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        onBindViewHolder(position, holder);
    }

    /** Called when the holder of the item at position is attached to the window. */
    public void onViewAttached(int position, ViewHolderBase holder) {
    }

    @Override
    public void onViewAttachedToWindow(ViewHolderBase holder) {
        onViewAttached(holder.getAdapterPosition(), holder);
    }

    public final int itemCount() {
        return getItemCount();
    }

    public final void refreshAll() {
        notifyDataSetChanged();
    }

    public final void setItemSelection(int position, SelectionState state) {
        notifyItemChanged(position, state);
    }
}
