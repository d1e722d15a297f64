/*
 * Delivers a preview rectangle to one PreviewBoundsListener. Phase 0 maps to TRANSIT, 1 to START
 * and any other value to END.
 */
package app.camera.sensors;

import android.graphics.Rect;

import app.ar.drawing.PreviewBoundsListener;
import app.ar.drawing.TransitionPhase;

import java.util.function.Consumer;

public final class RectDispatcher implements Consumer {
    public final Rect startRect;
    public final Rect endRect;
    public final int phase;

    public RectDispatcher(int phase, Rect startRect, Rect endRect) {
        this.phase = phase;
        this.startRect = startRect;
        this.endRect = endRect;
    }

    @Override
    public final void accept(Object value) {
        // RectAnimationListener uses phase 0 for every animation frame.
        switch(this.phase) {
            case 0: {
                PreviewBoundsListener listener = (PreviewBoundsListener)value;
                // Each listener gets its own copy, so a listener that changes the rectangle cannot
                // affect the caller's values or other listeners'.
                Rect rect = new Rect(this.startRect);
                new Rect(this.endRect);
                listener.onPreviewBoundsChanged(TransitionPhase.TRANSIT, rect);
                return;
            }
            case 1: {
                PreviewBoundsListener listener = (PreviewBoundsListener)value;
                Rect rect = new Rect(this.startRect);
                new Rect(this.endRect);
                listener.onPreviewBoundsChanged(TransitionPhase.START, rect);
                return;
            }
            default: {
                PreviewBoundsListener listener = (PreviewBoundsListener)value;
                Rect rect = new Rect(this.startRect);
                new Rect(this.endRect);
                listener.onPreviewBoundsChanged(TransitionPhase.END, rect);
                return;
            }
        }
    }
}
