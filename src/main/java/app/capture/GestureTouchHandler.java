/*
 * Tracks the capture item under the first finger of a gesture and forwards multi-finger touch
 * events to it, so the item can handle its image. Every event is also fed to a GestureDetector
 * that calls back into this same object. On ACTION_DOWN, onInterceptTouchEvent picks the active
 * holder. A second finger makes it claim the stream, after which onTouchEvent forwards move,
 * pointer and cancel events to that holder.
 */
package app.capture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch2.CastFunction;
import app.dispatch2.InstanceOfPredicate;

import java.util.Optional;

import capture.CaptureListView;

public final class GestureTouchHandler extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {
    public final GestureDetector gestureDetector;
    public final CaptureListView parent;
    /**
     * Set on each ACTION_DOWN; null when no CaptureItemViewHolder is under the touch.
     */
    public CaptureItemViewHolder activeHolder = null;

    /**
     * Create gesture handler for touch events.
     */
    public GestureTouchHandler(Context context, CaptureListView callback) {
        this.gestureDetector = new GestureDetector(context, this);
        this.parent = callback;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            // Value 5 is ACTION_POINTER_DOWN. Returning true makes the RecyclerView send the rest
            // of the gesture to onTouchEvent instead of handling it itself.
            if (actionMasked == 5) {
                CaptureItemViewHolder captureItemViewHolder = this.activeHolder;
                if (captureItemViewHolder != null && captureItemViewHolder.viewState.enabled) {
                    captureItemViewHolder.handleImageTouch(motionEvent);
                }
                return true;
            }
        } else {
            // Value 0 is ACTION_DOWN. The child under the touch is mapped to its view holder, and
            // anything that is not a CaptureItemViewHolder leaves activeHolder null.
            this.activeHolder = (CaptureItemViewHolder) Optional.ofNullable(recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()))
                    .map(new DispatchFunction(0, recyclerView))
                    .filter(new InstanceOfPredicate(CaptureItemViewHolder.class, 2))
                    .map(new CastFunction(CaptureItemViewHolder.class, 3))
                    .orElse(null);
        }
        return this.gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        if (this.activeHolder == null) return;
        int actionMasked = motionEvent.getActionMasked();
        // Move (2) and pointer down (5) reach the holder only while its view state is enabled.
        // Cancel (3) and pointer up (6) always reach it, so the holder sees the gesture end. Other
        // actions are dropped.
        if (actionMasked != 2) {
            if (actionMasked == 3) {
                this.activeHolder.handleImageTouch(motionEvent);
                return;
            } else if (actionMasked != 5) {
                if (actionMasked != 6) {
                    return;
                }
                this.activeHolder.handleImageTouch(motionEvent);
                return;
            }
        }
        CaptureItemViewHolder captureItemViewHolder = this.activeHolder;
        if (captureItemViewHolder.viewState.enabled) {
            captureItemViewHolder.handleImageTouch(motionEvent);
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        if (this.activeHolder == null) {
            parent.getClass();
        }
        // The result comes from the base listener, with no extra handling of the tap.
        return super.onSingleTapUp(motionEvent);
    }
}
