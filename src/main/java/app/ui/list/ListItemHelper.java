package app.ui.list;

import android.animation.ValueAnimator;

import app.capture.PenItemViewHolder;
import app.databinding.BindableItemImpl;

import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;
import com.samsung.android.beltetra.main.ui.view.BottomPanel;
import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;

/**
 * Applies an animated float to an owner's view, by kind: 1 the vertical offset of a pen type
 * item, 2 the alpha of the bottom panel's record button animation, 3 the scale of the toolbar's scan
 * button, 4 the alpha of the pen drawer's menu background.
 */
public final class ListItemHelper implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public ListItemHelper(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        switch (kind) {
            case 1:
                ((BindableItemImpl) ((PenItemViewHolder) owner).binding).container.setTranslationY(value);
                return;
            case 2:
                ((BottomPanel) owner).recordingStartAnimationView.setAlpha(value);
                return;
            case 3: {
                DrawingToolbar toolbar = (DrawingToolbar) owner;
                toolbar.scanButton.setScaleX(value);
                toolbar.scanButton.setScaleY(value);
                return;
            }
            default:
                ((PenDrawerView) owner).binding.penMenuBackground.setAlpha(value);
                return;
        }
    }
}
