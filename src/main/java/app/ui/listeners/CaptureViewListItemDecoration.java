/*
 * Gives the horizontal, swipeable capture list extra space before its first item and after its
 * last item, so that either end item can be scrolled to the middle of the list. Any other layout
 * gets no offsets from this decoration.
 */
package app.ui.listeners;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;

/**
 * Spacing of the capture lists: in the horizontal (swipeable) list the first and last items get
 * room to stand in the middle of the list.
 */
public final class CaptureViewListItemDecoration extends RecyclerView.ItemDecoration {
    public final CaptureViewListView listView;

    public CaptureViewListItemDecoration(CaptureViewListView listView) {
        this.listView = listView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() != RecyclerView.HORIZONTAL) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // A fixed width in the layout params is used before the measured width, because the
        // measured width can still be 0 before the first layout pass.
        int itemWidth = view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getWidth();
        // The side space is half of the list's spare width, and it is clamped at 0 when the item
        // is wider than the list. For example, a list 1080 wide with an item 600 wide gives 240.
        int side = Math.max(0, (parent.getWidth() - itemWidth) / 2);
        if (position == 0) {
            outRect.left = side;
        }
        // This is not an else branch, so a list with one item gives that item space on both sides.
        if (position == state.getItemCount() - 1) {
            outRect.right = side;
        }
    }
}
