/*
 * Immutable rectangle in a normalized coordinate space, where the upper-left corner lies within
 * -1000 to 1000 and a weight lies within 0 to 1000. The constructor passes each argument through a
 * ConditionChecker call and stores what that call returns. The accessors derive android Rect, Size
 * and Point objects from the five stored ints, and equals and hashCode compare all five.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nonnull;

public class NormalizedRect {
    private static final CLog.Tag TAG = new CLog.Tag("NormalizedRect");
    public static final int POS_MAX = 1000;
    public static final int POS_MIN = -1000;
    public static final int WEIGHT_MAX = 1000;
    public static final int WEIGHT_MIN = 0;
    private final int height;
    private final int weight;
    private final int width;
    private final int x;
    private final int y;

    /**
     * The literal bounds match POS_MIN, POS_MAX, WEIGHT_MIN and WEIGHT_MAX. Width and height are
     * only checked for sign, so a rectangle may extend past 1000: x 900 with width 500 gives a
     * right edge of 1400.
     */
    public NormalizedRect(int x, int y, int width, int height, int weight) {
        this.x = ConditionChecker.checkArgumentInRangeNoThrow(TAG, x, -1000, 1000, "x");
        this.y = ConditionChecker.checkArgumentInRangeNoThrow(TAG, y, -1000, 1000, "y");
        this.width = ConditionChecker.checkArgumentNonNegativeNoThrow(TAG, width, "width must be non negative");
        this.height = ConditionChecker.checkArgumentNonNegativeNoThrow(TAG, height, "height must be non negative");
        this.weight = ConditionChecker.checkArgumentInRangeNoThrow(TAG, weight, 0, 1000, "weight");
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        // instanceof accepts subclasses, unlike a getClass() check.
        if (!(o instanceof NormalizedRect)) {
            return false;
        }
        NormalizedRect r = (NormalizedRect) o;
        if (this.x == r.x && this.y == r.y && this.width == r.width && this.height == r.height && this.weight == r.weight) {
            return true;
        }
        return false;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Converts size to edges: x -100, y 200, width 300 and height 400 give Rect(-100, 200, 200,
     * 600).
     */
    public Rect getRect() {
        int left = this.x;
        int top = this.y;
        return new Rect(left, top, this.width + left, this.height + top);
    }

    public Size getSize() {
        return new Size(this.width, this.height);
    }

    public Point getUpperLeftPoint() {
        return new Point(this.x, this.y);
    }

    public int getWeight() {
        return this.weight;
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.x), Integer.valueOf(this.y), Integer.valueOf(this.width), Integer.valueOf(this.height), Integer.valueOf(this.weight)});
    }

    @Override
    @Nonnull
    public String toString() {
        // Prints, for example, (x:-100, y:200, w:300, h:400, wt:1000), with Locale.UK fixing the
        // digit formatting.
        return String.format(Locale.UK, "(x:%d, y:%d, w:%d, h:%d, wt:%d)", new Object[]{Integer.valueOf(this.x), Integer.valueOf(this.y), Integer.valueOf(this.width), Integer.valueOf(this.height), Integer.valueOf(this.weight)});
    }
}
