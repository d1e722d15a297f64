package ui.swipedismiss;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import draghelper.DragHelper;

import java.util.WeakHashMap;

import viewsupport.ViewAnimation;
import viewsupport.ViewSupport;

/**
 * Reposts itself on each animation frame while the drag helper keeps settling. It stops once
 * continueSettling returns false or the helper is null, and then a dismissing settle is reported to
 * the behavior's listener.
 */
public final class SettleRunnable implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean isDismiss;

    public SettleRunnable(SwipeDismissBehavior behavior, View view, boolean isDismiss) {
        this.behavior = behavior;
        this.view = view;
        this.isDismiss = isDismiss;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DragHelper dragHelper = this.behavior.a;
        if (dragHelper != null && dragHelper.continueSettling()) {
            WeakHashMap views = ViewSupport.views;
            ViewAnimation.postOnAnimation(this.view, this);
        } else if (this.isDismiss && this.behavior.getListener() != null) {
            this.behavior.getListener().onDismiss(this.view);
        }
    }
}
