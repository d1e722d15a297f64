/*
 * Draws a centered row of filled circles, one per page: the current page in opaque white and the
 * rest in white at alpha 102 of 255. setPages stores the count and index, and onDraw lays the dots
 * out from the view's size.
 */
package com.samsung.android.ardrawing.main.ui.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a paged color list, one per page, the current page drawn opaque.
 */
public class ColorPageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public ColorPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPages(int count, int current) {
        // Invalidates only on a real change, so repeated calls with the same values cost no
        // redraw.
        if (count != pageCount || current != currentPage) {
            pageCount = count;
            currentPage = current;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a single page or none, no dots are drawn.
        if (pageCount < 2) {
            return;
        }
        // The radius is a quarter of the height and the centers are three radii apart. For
        // example, height 20, width 100 and 3 pages give radius 5 and gap 15; the first center is
        // at (100 - 30) / 2 = 35, then 50 and 65.
        float radius = getHeight() / 4f;
        float gap = radius * 3f;
        float start = (getWidth() - gap * (pageCount - 1)) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : Color.argb(102, 255, 255, 255));
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
