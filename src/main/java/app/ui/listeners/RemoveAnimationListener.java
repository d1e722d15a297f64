package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;

import app.adapter.ViewHolderBase;

/**
 * Ends the fade-out of a removed list item: the view is made opaque again for reuse and the
 * animator is told the removal finished.
 */
public final class RemoveAnimationListener extends AnimatorListenerAdapter {
    public final PanelItemAnimator animator;
    public final ViewPropertyAnimator animation;
    public final ViewHolderBase holder;

    public RemoveAnimationListener(PanelItemAnimator animator, ViewPropertyAnimator animation, ViewHolderBase holder) {
        this.animator = animator;
        this.animation = animation;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animator a) {
        animator.dispatchRemoveStarting(holder);
    }

    @Override
    public void onAnimationEnd(Animator a) {
        animation.setListener(null);
        holder.itemView.setAlpha(1.0f);
        animator.dispatchRemoveFinished(holder);
        animator.removeAnimations.remove(holder);
        animator.dispatchIfFinished();
    }
}
