/*
 * Animation listener used for two fade-outs. Only onAnimationEnd acts, and the kind chooses which
 * view's end state is applied.
 */
package app.ui.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;
import com.samsung.android.beltetra.main.ui.widget.ZoomImageView;

/**
 * End of a fade-out, by kind: 0 the object picker is hidden, 1 the zoom backdrop is taken out of
 * the window.
 */
public final class ViewAnimationEndListener implements Animation.AnimationListener {
    public final View view;
    public final int kind;

    public ViewAnimationEndListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Kind 0 treats the view as the object picker. Every other kind treats it as a
        // ZoomImageView.
        if (kind == 0) {
            ((ObjectPickerView) view).setVisibility(View.GONE);
            return;
        }
        ZoomImageView zoomImageView = (ZoomImageView) view;
        // Removal is skipped when the zoom view has no root or no backdrop to take out.
        if (zoomImageView.rootView != null && zoomImageView.backgroundView != null) {
            zoomImageView.rootView.removeView(zoomImageView.backgroundView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
