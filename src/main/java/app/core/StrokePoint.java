/*
 * Records one touch sample of a stroke (position, pressure, index and offset) plus two time fields
 * that getTimestamp chooses between.
 */
package app.core;

import android.animation.AnimatorSet;
import android.graphics.PointF;

import javax.vecmath.Vector2f;

public final class StrokePoint {
    public AnimatorSet animator;
    public final long createdTime;
    public final int index;
    public final PointF offset;
    public final Vector2f position;
    public long pressTime;
    public float pressure;
    public long startTime;
    public boolean active;
    public boolean flagged;
    public float scale;

    public StrokePoint(long j, float f, float f2, float f3, int i, boolean z, float f4, float f5) {
        // Same as the full constructor with flagged false, so scale is 1.
        this(j, f, f2, f3, i, z, false, f4, f5);
    }

    public StrokePoint(long j, float f, float f2, float f3, int i, boolean z, boolean z2, float f4, float f5) {
        this.pressTime = -1L;
        this.animator = null;
        this.flagged = z2;
        // Flagged points start at double scale; all others start at 1.
        this.scale = z2 ? 2.0f : 1.0f;
        // pressTime stays -1 for inactive points; for active ones both pressTime and startTime
        // take j.
        if (z) {
            this.pressTime = j;
        }
        this.startTime = j;
        this.position = new Vector2f(f, f2);
        this.index = i;
        this.pressure = f3;
        this.active = z;
        this.offset = new PointF(f4, f5);
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * Active points report pressTime and others startTime; for an active point both start equal to
     * j.
     */
    public final long getTimestamp() {
        return this.active ? this.pressTime : this.startTime;
    }
}
