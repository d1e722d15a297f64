/*
 * Draws a round swatch inside the padded area in layers: a texture drawable if one is set,
 * otherwise the colors as equal pie slices, then an optional dark half-disc, then a selection
 * ring. Each setter stores its value and invalidates. The color setters clear the drawable, and
 * setDrawable clears the colors, so one content source is active at a time.
 */
package com.samsung.android.ardrawing.main.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round color button: one color, a list of colors shown as equal slices, or a texture drawable,
 * with a ring when selected. The ring is dark for light colors (darkTintForSelection) and the 3D
 * background draws a shade under the lower half.
 */
public class MultiColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Never null, because setColorList replaces null with an empty array; onDraw can read its
     * length safely.
     */
    private int[] colors = new int[0];
    private Drawable drawable;
    private boolean colorSelected;
    private boolean darkTintForSelection;
    private boolean threeDBackground;

    public MultiColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.colors = new int[]{color};
        this.drawable = null;
        invalidate();
    }

    public void setColorList(int[] colors) {
        this.colors = colors != null ? colors : new int[0];
        this.drawable = null;
        invalidate();
    }

    public void setDrawable(int resId) {
        this.drawable = getContext().getDrawable(resId);
        this.colors = new int[0];
        invalidate();
    }

    public void setColorSelected(boolean selected) {
        this.colorSelected = selected;
        invalidate();
    }

    public void setDarkTintForSelection(boolean dark) {
        this.darkTintForSelection = dark;
        invalidate();
    }

    public void set3DColorBackground(boolean threeD) {
        this.threeDBackground = threeD;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle spans the smaller padded side, and a zero or negative padded area draws
        // nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float ring = size / 10f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // A selected swatch shrinks by 1.5 ring widths. For size 100: the ring is 10, the fill
        // radius is 35, and the stroke of width 5 centered at 47.5 covers 45 to 50, leaving a
        // 10-pixel gap.
        float radius = size / 2f - (colorSelected ? ring * 1.5f : 0f);
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        if (drawable != null) {
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            drawable.draw(canvas);
        } else if (colors.length > 0) {
            // Slices start at -90 degrees (the top) and run clockwise; three colors give
            // 120-degree slices at -90, 30 and 150.
            float sweep = 360f / colors.length;
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(colors[i]);
                canvas.drawArc(bounds, -90f + i * sweep, sweep, true, paint);
            }
        }
        if (threeDBackground) {
            paint.setColor(Color.argb(64, 0, 0, 0));
            // Drawn after the fill, so it darkens it; sweeping 0 to 180 degrees without the center
            // fills the lower semicircle.
            canvas.drawArc(bounds, 0f, 180f, false, paint);
        }
        if (colorSelected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring / 2f);
            paint.setColor(darkTintForSelection ? Color.DKGRAY : Color.WHITE);
            float ringRadius = size / 2f - ring / 4f;
            canvas.drawCircle(cx, cy, ringRadius, paint);
        }
    }
}
