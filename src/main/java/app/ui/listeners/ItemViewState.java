package app.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A pending change of a list item: the old view fades out towards the new position while the
 * new view fades in. A side is cleared (null) once its animation has ended.
 */
public final class ItemViewState {
    public RecyclerView.ViewHolder oldHolder;
    public RecyclerView.ViewHolder newHolder;
    public final int fromX;
    public final int fromY;
    public final int toX;
    public final int toY;

    public ItemViewState(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        this.oldHolder = oldHolder;
        this.newHolder = newHolder;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
