package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;

import app.camera.sensors.RectDispatcher;

import preview.PreviewLayoutManager;

/**
 * Brackets a preview transition: bounds listeners hear START when it begins; at its end the
 * target rect is applied, they hear endPhase (RectDispatcher's phases) and the layout listeners
 * are told once.
 */
public final class PreviewTransitionEndListener extends AnimatorListenerAdapter {
    public final PreviewLayoutManager manager;
    public final int endPhase;
    public final Rect endRect;

    public PreviewTransitionEndListener(PreviewLayoutManager manager, int endPhase, Rect endRect) {
        this.manager = manager;
        this.endPhase = endPhase;
        this.endRect = endRect;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.manager.boundsListeners.forEach(new RectDispatcher(1, this.manager.getCurrentRect(), this.endRect));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        PreviewLayoutManager layoutManager = this.manager;
        layoutManager.applyPreviewRect(this.endRect);
        layoutManager.boundsListeners.forEach(new RectDispatcher(this.endPhase, this.endRect, this.endRect));
        layoutManager.host.uiHandler.removeCallbacks(layoutManager.layoutRunnable);
        layoutManager.host.uiHandler.post(layoutManager.layoutRunnable);
    }
}
