package app.grid;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Decoration of a horizontally paged list that reports the page in view on every drawn frame,
 * so the indicator follows scrolling.
 */
public final class PageChangeListener extends RecyclerView.ItemDecoration {
    private final IndicatorListener listener;

    public PageChangeListener(IndicatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int pageCount = adapter == null ? 0 : adapter.getItemCount();
        int width = parent.getWidth();
        int page = width == 0 ? 0 : Math.round(parent.computeHorizontalScrollOffset() / (float) width);
        listener.onPageChanged(Math.min(page, Math.max(0, pageCount - 1)), pageCount);
    }
}
