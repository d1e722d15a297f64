package app.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;
import com.samsung.android.beltetra.main.ui.view.Notifier;

/**
 * The app's animation end listener, chosen by kind: 10 the drawing toolbar's scan button blink,
 * 11 the notifier's scan guide fade-out.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public AnimationEndListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (this.kind) {
            case 10: {
                // The blink ends at scale 1.1; the button goes back to its normal size.
                DrawingToolbar toolbar = (DrawingToolbar) this.owner;
                toolbar.scanButton.setScaleX(1.0f);
                toolbar.scanButton.setScaleY(1.0f);
                return;
            }
            case 11:
                // The faded guide is hidden; its alpha goes back to 1 for the next time it shows.
                ((Notifier) this.owner).setScanGuideVisibility(false);
                return;
            default:
                return;
        }
    }
}
