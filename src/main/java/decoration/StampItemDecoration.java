/*
 * Both overrides share one geometry: getItemOffsets reserves a leading margin, a trailing margin
 * and, except after the last item, the divider's thickness, and onDraw paints the divider just
 * past the trailing margin. The public divider field may be set after construction; while it is
 * null, only the margins are reserved.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the stamp and color lists: a margin on both sides of each item along the list
 * (vertical: top and bottom, else left and right), and an optional divider drawn after each item
 * but the last.
 */
public final class StampItemDecoration extends RecyclerView.ItemDecoration {
    public final int margin;
    public final boolean vertical;
    public Drawable divider;

    /**
     * The context is unused; the list gets no margin and horizontal spacing.
     */
    public StampItemDecoration(Context context) {
        this(0, false);
    }

    public StampItemDecoration(int margin, boolean vertical) {
        this.margin = margin;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A drawable with no intrinsic size reports -1, which the max below turns into 0.
        int dividerSize = divider == null ? 0 : (vertical ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
        boolean last = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        // With margin 8 and a 2 px divider, a middle item gets 8 before and 10 after, while the
        // last item gets 8 and 8.
        int after = margin + (last ? 0 : Math.max(dividerSize, 0));
        if (vertical) {
            outRect.set(0, margin, 0, after);
        } else {
            outRect.set(margin, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // The divider is skipped after the last attached child, whichever adapter item that is.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (vertical) {
                // Starting at the child's edge plus one margin places the divider in the gap
                // getItemOffsets reserved, before the next item's own margin.
                int top = child.getBottom() + margin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + margin;
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(canvas);
        }
    }
}
