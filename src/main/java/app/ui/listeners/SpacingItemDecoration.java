/*
 * Adds a fixed gap after every RecyclerView item except the last: below each item in vertical
 * mode, to the right in horizontal mode. In horizontal mode with a right-to-left layout, the gap
 * moves to the left side.
 */
package app.ui.listeners;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final boolean vertical;

    public SpacingItemDecoration(int spacing, boolean vertical) {
        this.spacing = spacing;
        this.vertical = vertical;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        // An adapter must be set, since getAdapter() is used without a null check.
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (this.vertical) {
            // Example: with 5 items, positions 0 to 3 get the spacing and position 4 gets 0, so no
            // gap trails the list.
            rect.bottom = childAdapterPosition == itemCount + (-1) ? 0 : this.spacing;
            return;
        }
        rect.right = childAdapterPosition == itemCount + (-1) ? 0 : this.spacing;
        // mirror the spacing for right-to-left layouts
        if (recyclerView.getLayoutDirection() == 1) {
            // Swapping sides moves the gap to the left, leaving the last item with 0 on both
            // sides.
            int left = rect.left;
            rect.left = rect.right;
            rect.right = left;
        }
    }
}
