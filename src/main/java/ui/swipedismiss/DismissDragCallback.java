/*
 * Drives a SwipeDismissBehavior drag. It captures one pointer at a time and keeps the child on its
 * starting row, inside a horizontal range set by the behavior's field c and the layout direction.
 * It fades the child as it moves right of its start, and on release it picks a dismiss or return
 * position. Settling is handed to settleAt on the behavior's field a, and SettleRunnable continues
 * it on later frames and reports the dismissal.
 */
package ui.swipedismiss;

import android.view.View;
import android.view.ViewParent;

import callbacks.DragCallback;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

import viewsupport.ViewAnimation;
import viewsupport.ViewDirection;
import viewsupport.ViewSupport;

public final class DismissDragCallback extends DragCallback {
    public final SwipeDismissBehavior swipeBehavior;
    /**
     * -1 while no pointer holds the view; set on capture and cleared on release.
     */
    public int activePointerId = -1;
    /**
     * The child's left edge at capture; all clamping, fading and target positions are measured
     * from it.
     */
    public int initialLeft;

    public DismissDragCallback(SwipeDismissBehavior behavior) {
        this.swipeBehavior = behavior;
    }

    /**
     * A second pointer cannot take over a view that is already held, and the behavior's check t
     * must also accept the child.
     */
    @Override // callbacks.DragCallback
    public final boolean tryCaptureView(View child, int pointerId) {
        int currentPointerId = this.activePointerId;
        return (currentPointerId == -1 || currentPointerId == pointerId) && this.swipeBehavior.t(child);
    }

    @Override // callbacks.DragCallback
    public final void onViewCaptured(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        this.initialLeft = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // Keeps ancestors from intercepting the rest of the gesture once the child is
            // captured.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override // callbacks.DragCallback
    public final void onViewDragStateChanged(int state) {
        this.swipeBehavior.getClass();
    }

    /**
     * Example: initialLeft 0, width 100, e 0.1 and f 0.6 give 10 and 60. A left of 35 yields 1 -
     * 25/50 = 0.5, a left of 10 or less stays opaque, and 60 or more is transparent.
     */
    @Override // callbacks.DragCallback
    public final void onViewPositionChanged(View child, int left, int dx) {
        float startAlphaSwipeDistance = this.initialLeft + (child.getWidth() * this.swipeBehavior.e);
        float endAlphaSwipeDistance = this.initialLeft + (child.getWidth() * this.swipeBehavior.f);
        float alpha;
        if (left <= startAlphaSwipeDistance) {
            alpha = 1.0F;
        } else if (left >= endAlphaSwipeDistance) {
            alpha = 0.0F;
        } else {
            alpha = Math.min(Math.max(0.0F, 1.0F - (left - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance)), 1.0F);
        }
        child.setAlpha(alpha);
    }

    /**
     * A nonzero horizontal velocity decides by its sign alone, and a zero velocity decides by
     * distance. Example: width 200 and d 0.5 give a threshold of 100, so a release 120 px left of
     * the start dismisses and targets initialLeft - 200.
     */
    @Override // callbacks.DragCallback
    public final void onViewReleased(View child, float xvel, float yvel) {
        int targetLeft;
        boolean isDismissable;
        this.activePointerId = -1;
        int childWidth = child.getWidth();

        if (xvel != 0.0F) {
            WeakHashMap views = ViewSupport.views;
            boolean isRtl = ViewDirection.getLayoutDirection(child) == 1;
            // Direction 2 dismisses either way; 0 and 1 depend on the layout direction
            int swipeDirection = this.swipeBehavior.c;
            if (swipeDirection == 2) {
                isDismissable = true;
            } else if (swipeDirection == 0) {
                isDismissable = isRtl ? xvel < 0.0F : xvel > 0.0F;
            } else if (swipeDirection != 1) {
                isDismissable = false;
            } else {
                isDismissable = isRtl ? xvel > 0.0F : xvel < 0.0F;
            }
        } else {
            int distancePeeked = child.getLeft() - this.initialLeft;
            int thresholdDistance = Math.round(child.getWidth() * this.swipeBehavior.d);
            isDismissable = Math.abs(distancePeeked) >= thresholdDistance;
        }
        // A leftward fling always goes left; otherwise the side the child currently sits on picks
        // the direction.
        if (isDismissable) {
            if (xvel < 0.0F) {
                targetLeft = this.initialLeft - childWidth;
            } else if (child.getLeft() >= this.initialLeft) {
                targetLeft = this.initialLeft + childWidth;
            } else {
                targetLeft = this.initialLeft - childWidth;
            }
        } else {
            targetLeft = this.initialLeft;
        }
        // A runnable is posted only when settleAt reports that more movement is needed; else a
        // dismissal is reported at once.
        if (this.swipeBehavior.a.settleAt(targetLeft, child.getTop())) {
            SettleRunnable settleRunnable = new SettleRunnable(this.swipeBehavior, child, isDismissable);
            WeakHashMap views = ViewSupport.views;
            ViewAnimation.postOnAnimation(child, settleRunnable);
        } else if (isDismissable && this.swipeBehavior.getListener() != null) {
            this.swipeBehavior.getListener().onDismiss(child);
        }
    }

    /**
     * Example: with direction 0 in a left-to-right layout, initialLeft 0 and width 100, a left of
     * -30 clamps to 0 and 150 clamps to 100. Values other than 0, 1 and 2 allow both sides, like
     * 2.
     */
    @Override // callbacks.DragCallback
    public final int clampViewPositionHorizontal(View child, int left, int dx) {
        int min;
        int max;
        WeakHashMap views = ViewSupport.views;
        boolean isRtl = ViewDirection.getLayoutDirection(child) == 1;
        int swipeDirection = this.swipeBehavior.c;
        if (swipeDirection == 2) {
            min = this.initialLeft - child.getWidth();
            max = this.initialLeft + child.getWidth();
        } else if (swipeDirection == 0) {
            if (isRtl) {
                min = this.initialLeft - child.getWidth();
                max = this.initialLeft;
            } else {
                min = this.initialLeft;
                max = this.initialLeft + child.getWidth();
            }
        } else if (swipeDirection != 1) {
            min = this.initialLeft - child.getWidth();
            max = this.initialLeft + child.getWidth();
        } else if (isRtl) {
            min = this.initialLeft;
            max = this.initialLeft + child.getWidth();
        } else {
            min = this.initialLeft - child.getWidth();
            max = this.initialLeft;
        }
        return Math.min(Math.max(min, left), max);
    }

    /**
     * Returning the current top keeps the drag purely horizontal.
     */
    @Override // callbacks.DragCallback
    public final int clampViewPositionVertical(View child, int top) {
        return child.getTop();
    }

    /**
     * Reports the child's width as its horizontal range, matching the one-width limit used in
     * clamping.
     */
    @Override // callbacks.DragCallback
    public final int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }
}
