/*
 * Groups the Path and Paint objects used to draw a soft shadow, along with three shadow colors
 * derived from one base color. setBaseColor recomputes the colors and recolors shadowPaint. The
 * static gradient color arrays start zero-filled and are shared by every instance.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import graphics.ColorUtils;

public final class ShadowPaints
{
    public static final int[] threeStopColors = new int[3];
    public static final float[] threeStopPositions = { 0.0f, 0.5f, 1.0f };
    public static final int[] fourStopColors = new int[4];
    /**
     * The first two stops are both at 0.0, so the first color occupies only the start edge.
     */
    public static final float[] fourStopPositions = { 0.0f, 0.0f, 0.5f, 1.0f };

    public final Path shadowPath = new Path();
    public final Paint clearPaint = new Paint();
    public final Paint shadowPaint = new Paint();
    public final Paint blurPaint;
    public final Paint blurPaintCopy;

    public int strongShadowColor;
    public int mediumShadowColor;
    public int weakShadowColor;

    public ShadowPaints()
    {
        // Works in the constructor because field initializers, shadowPaint included, run before
        // the constructor body.
        setBaseColor(Color.BLACK);
        clearPaint.setColor(Color.TRANSPARENT);
        blurPaint = new Paint(Paint.DITHER_FLAG);
        blurPaint.setStyle(Paint.Style.FILL);
        // Copied after the style is set, so the copy also has the dither flag and FILL.
        blurPaintCopy = new Paint(blurPaint);
    }


    public final void setBaseColor(int color)
    {
        // The three colors share the base color and differ only in the alpha argument passed: 68,
        // 20 and 0.
        strongShadowColor = ColorUtils.withAlpha(color, 68);
        mediumShadowColor = ColorUtils.withAlpha(color, 20);
        weakShadowColor = ColorUtils.withAlpha(color, 0);
        shadowPaint.setColor(strongShadowColor);
    }
}
