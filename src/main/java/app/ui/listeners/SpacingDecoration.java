package app.ui.listeners;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing of a grid with columnCount columns: spacing between neighbouring columns and
 * between rows, none on the outer edges.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final int columnCount;
    public final int spacing;

    public SpacingDecoration(int columnCount, int spacing) {
        this.columnCount = columnCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % columnCount;
        outRect.left = column * spacing / columnCount;
        outRect.right = spacing - (column + 1) * spacing / columnCount;
        outRect.top = position >= columnCount ? spacing : 0;
    }
}
