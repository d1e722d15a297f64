/*
 * Each started holder is added to one of the animator's running sets (mAddAnimations or
 * mChangeAnimations). Its end callback removes it again and calls dispatchIfFinished, so the
 * animator can tell when no additions or changes are still running. Additions and both sides of a
 * change use the same 400 ms duration and the animator's shared interpolator.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Starts one batch of a PanelItemAnimator: kind 0 the changes (ItemViewState), kind 1 the
 * additions (view holders). The batch is emptied and dropped from the animator's batches.
 */
public final class PendingAnimationRunner implements Runnable {
    private static final long DURATION = 400L;
    public final PanelItemAnimator animator;
    public final ArrayList batch;
    public final int kind;

    public PendingAnimationRunner(PanelItemAnimator animator, ArrayList batch, int kind) {
        this.animator = animator;
        this.batch = batch;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            for (Object change : batch) {
                animateChange((ItemViewState) change);
            }
            batch.clear();
            animator.mChangesList.remove(batch);
        } else {
            for (Object holder : batch) {
                animateAdd((RecyclerView.ViewHolder) holder);
            }
            batch.clear();
            animator.mAdditionsList.remove(batch);
        }
    }

    private void animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewPropertyAnimator animation = view.animate();
        // The holder is registered before the animation starts, so dispatchIfFinished counts this
        // addition as running until onAnimationEnd removes it.
        animator.mAddAnimations.add(holder);
        animation.alpha(1.0f).setDuration(DURATION).setInterpolator(PanelItemAnimator.interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                animator.dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationCancel(Animator a) {
                // A cancelled fade still leaves the view opaque. For an Animator, a cancel is
                // followed by onAnimationEnd, so the finish bookkeeping below still runs.
                view.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // A view's ViewPropertyAnimator is shared by every animation on that view. The
                // listener is cleared so that a later animation on the same view does not call
                // back into this one.
                animation.setListener(null);
                animator.dispatchAddFinished(holder);
                animator.mAddAnimations.remove(holder);
                animator.dispatchIfFinished();
            }
        }).start();
    }

    private void animateChange(ItemViewState change) {
        RecyclerView.ViewHolder oldHolder = change.oldHolder;
        RecyclerView.ViewHolder newHolder = change.newHolder;
        if (oldHolder != null) {
            // The old view slides by the distance between its two positions while it fades out.
            // For example, from (0,100) to (0,300) it moves 200 down.
            animateChangeSide(oldHolder, true, change.toX - change.fromX, change.toY - change.fromY, 0.0f);
        }
        if (newHolder != null) {
            // The new view is brought back to its layout spot, with translation 0, and fades in to
            // full opacity.
            animateChangeSide(newHolder, false, 0, 0, 1.0f);
        }
    }

    private void animateChangeSide(RecyclerView.ViewHolder holder, boolean oldItem, int translationX, int translationY, float alpha) {
        View view = holder.itemView;
        ViewPropertyAnimator animation = view.animate().setDuration(DURATION).setInterpolator(PanelItemAnimator.interpolator);
        animator.mChangeAnimations.add(holder);
        animation.translationX(translationX).translationY(translationY).alpha(alpha).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                animator.dispatchChangeStarting(holder, oldItem);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                animation.setListener(null);
                // Alpha and translation are reset so that a recycled holder starts visible and
                // unmoved.
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                // oldItem tells the animator which side of the change has finished.
                animator.dispatchChangeFinished(holder, oldItem);
                animator.mChangeAnimations.remove(holder);
                animator.dispatchIfFinished();
            }
        }).start();
    }
}
