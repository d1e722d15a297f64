/*
 * Reports the start and end of one list item's move to PanelItemAnimator. On end it clears itself
 * from the view's ViewPropertyAnimator, removes the holder from the animator's moveAnimations,
 * then asks the animator to check whether its animations have finished.
 */
package recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import app.adapter.ViewHolderBase;
import app.ui.listeners.PanelItemAnimator;

/**
 * Follows the move of a list item's view back to translation 0 and tells the animator when it
 * starts and ends; a cancelled move leaves the view untranslated.
 */
public final class MoveAnimatorListener extends AnimatorListenerAdapter {
    public final PanelItemAnimator animator;
    public final int deltaX;
    public final View view;
    public final int deltaY;
    public final ViewPropertyAnimator animation;
    public final ViewHolderBase holder;

    public MoveAnimatorListener(PanelItemAnimator animator, int deltaX, View view, int deltaY, ViewPropertyAnimator animation, ViewHolderBase holder) {
        this.animator = animator;
        this.deltaX = deltaX;
        this.view = view;
        this.deltaY = deltaY;
        this.animation = animation;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animator a) {
        animator.dispatchMoveStarting(holder);
    }

    @Override
    public void onAnimationCancel(Animator a) {
        // Only the axes that moved are reset. A cancelled Animator still calls onAnimationEnd
        // afterwards, and that handles the dispatch and the removal.
        if (deltaX != 0) {
            view.setTranslationX(0.0f);
        }
        if (deltaY != 0) {
            view.setTranslationY(0.0f);
        }
    }

    @Override
    public void onAnimationEnd(Animator a) {
        // A view keeps one ViewPropertyAnimator for later animations, so the listener is cleared
        // to keep it from hearing them.
        animation.setListener(null);
        animator.dispatchMoveFinished(holder);
        // The removal comes before dispatchIfFinished, so that check no longer counts this move.
        animator.moveAnimations.remove(holder);
        animator.dispatchIfFinished();
    }
}
