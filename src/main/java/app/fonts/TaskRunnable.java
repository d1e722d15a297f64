/*
 * A single Runnable that performs one of several small jobs chosen by kind, reading target,
 * payload and extra as different types for each kind. Kinds 2 and 1 work as a pair: kind 2 calls a
 * Callable on the current thread, then posts a kind 1 task to the Handler in target, which hands
 * the result to an ArLocalizationEngine on that Handler's thread. The default kind drives a fling:
 * it moves the view to the scroller's current position and reposts itself every frame until the
 * scroller stops.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.e1;
import androidx.fragment.app.k_2;
import androidx.fragment.app.n0_2;

import behaviors.HeaderScrollBehavior;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.material.appbar.AppBarLayout;

import formatting.FormatUtils;
import function.ArLocalizationEngine;
import holders.CallbackRef;
import lifecycle.LifecycleOwnerHelper;
import lifecycle.PenColors;
import app.beltetra.AppUtils;
import views.ViewAnimationHelper;

import java.util.List;
import java.util.concurrent.Callable;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * Unlike the field order, kind is the last constructor argument.
     */
    public  TaskRunnable(Object target, Object payload, Object extra, int kind){
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Bundle bundle = null;
        // Stays null when the Callable throws, so the consumer receives null instead of an
        // exception.
        Object result = null;
        Object target = this.target;
        Object extra = this.extra;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                // The formatter is read from the CallbackRef at run time; if its callback is null,
                // the typeface is dropped.
                CallbackRef callbackRef = (CallbackRef) payload;
                Typeface typeface = (Typeface) extra;
                FormatUtils formatUtils = (FormatUtils) callbackRef.callback;
                if (formatUtils != null) {
                    formatUtils.applyTypeface(typeface);
                    return;
                }
                return;
            case 1:
                ((ArLocalizationEngine) payload).accept(extra);
                return;
            case 2:
                try {
                    result = ((Callable) payload).call();
                } catch (Exception unused) {
                }
                ArLocalizationEngine arLocalizationEngine = (ArLocalizationEngine) extra;
                ((Handler) target).post(new TaskRunnable(this, arLocalizationEngine, result, 1));
                return;
            case 3:
                List list = (List) payload;
                e1 entry = (e1) extra;
                // Because the entry is removed only when present, a second run for the same entry
                // does nothing.
                if (list.contains(entry)) {
                    list.remove(entry);
                    ((k_2) target).getClass();
                    View view = entry.c.E;
                    AppUtils.setViewVisibilityForState(entry.a, view);
                    return;
                }
                return;
            case 4:
                ((androidx.fragment.app.j_2) payload).b();
                if (n0_2.H(2)) {
                    Log.v("FragmentManager", "Transition for operation " + ((e1) extra) + "has completed");
                    return;
                }
                return;
            case 5:
                LifecycleOwnerHelper helper = (LifecycleOwnerHelper)target;
                helper.getClass();
                helper.getClass();
                helper.getClass();
                helper.getClass();
                helper.getClass();
                return;
            case 6:
                PenColors penColors = (PenColors) target;
                boolean levelFourReached = true;
                // Calls the callback's methods in a fixed order, each step gated by a rising
                // threshold on lifecycleState. For example, state 3 triggers the first three calls
                // and skips the one gated at 4. The first call gets the Bundle stored under key
                // extra, or null when savedState is null.
                if (penColors.lifecycleState > 0) {
                    LifecycleCallback lifecycleCallback = (LifecycleCallback) payload;
                    Bundle saved = penColors.savedState;
                    if (saved != null) {
                        bundle = saved.getBundle((String) extra);
                    }
                    lifecycleCallback.c(bundle);
                }
                if (penColors.lifecycleState >= 2) {
                    ((LifecycleCallback) payload).f();
                }
                if (penColors.lifecycleState >= 3) {
                    ((LifecycleCallback) payload).d();
                }
                if (penColors.lifecycleState < 4) {
                    levelFourReached = false;
                }
                if (levelFourReached) {
                    ((LifecycleCallback) payload).g();
                }
                if (penColors.lifecycleState >= 5) {
                    ((LifecycleCallback) payload).getClass();
                    return;
                }
                return;
            default:
                View view2 = (View) extra;
                // A null view or a null scroller ends the fling without a repost.
                if (view2 != null) {
                    HeaderScrollBehavior behavior = (HeaderScrollBehavior) target;
                    OverScroller overScroller = behavior.scroller;
                    if (overScroller != null) {
                        // While the scroller is still moving, the current Y is applied and this
                        // same runnable is scheduled for the next frame. It keeps running until
                        // computeScrollOffset returns false.
                        if (overScroller.computeScrollOffset()) {
                            behavior.applyScrollY((CoordinatorLayout) payload, view2, behavior.scroller.getCurrY());
                            ViewAnimationHelper.postOnNextFrame(view2, this);
                            return;
                        }
                        // Target must also be an AppBarLayout.BaseBehavior and extra an
                        // AppBarLayout, or these casts throw. Once the fling is over, that
                        // behavior's scroller is force-finished.
                        AppBarLayout.BaseBehavior baseBehavior2 = (AppBarLayout.BaseBehavior) behavior;
                        AppBarLayout appBarLayout = (AppBarLayout) view2;
                        OverScroller overScroller2 = baseBehavior2.scroller;
                        if (overScroller2 != null) {
                            overScroller2.forceFinished(true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
