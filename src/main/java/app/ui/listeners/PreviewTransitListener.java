/*
 * Moves the preview container toward a target position and size on each animation frame, and keeps
 * the activity's preview layout bounds in step with it. The blur is always updated. Only when
 * expanding does it translate and scale the container and rebuild the current bounds from base
 * values plus scaled deltas. It then stores those bounds in the activity's PreviewLayoutManager
 * and notifies every bounds listener with the TRANSIT phase.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import app.ar.drawing.TransitionPhase;
import contract.PreviewAnimationComponent;
import app.dispatch2.DispatchConsumer;
import app.presenter.PreviewAnimationPresenter;
import preview.PreviewLayoutManager;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;


public final class PreviewTransitListener implements ValueAnimator.AnimatorUpdateListener {
	public final PreviewAnimation preview;
	public final float offset;
	public final boolean expanding;
	public final int deltaX;
	public final int deltaY;
	public final float scaleXDelta;
	public final float scaleYDelta;
	public final int baseTop;
	public final int baseLeft;
	public final int baseWidth;
	public final int widthDelta;
	public final int baseHeight;
	public final int heightDelta;
	public final Rect bounds;

	public PreviewTransitListener(final PreviewAnimation activity, final float offset,
								  final boolean expanding, final int deltaX, final int deltaY,
								  final float scaleXDelta, final float scaleYDelta, final int baseTop, final int baseLeft,
								  final int baseWidth, final int widthDelta, final int baseHeight, final int heightDelta, final Rect bounds) {
		this.preview = activity;
		this.offset = offset;
		this.expanding = expanding;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.scaleXDelta = scaleXDelta;
		this.scaleYDelta = scaleYDelta;
		this.baseTop = baseTop;
		this.baseLeft = baseLeft;
		this.baseWidth = baseWidth;
		this.widthDelta = widthDelta;
		this.baseHeight = baseHeight;
		this.heightDelta = heightDelta;
		this.bounds = bounds;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		final float value = (Float) animation.getAnimatedValue();
		this.preview.applyBlur(value, this.offset);
		if (this.expanding) {
			this.preview.binding.previewContainer.setTranslationX((float) this.deltaX * value);
			this.preview.binding.previewContainer.setTranslationY((float) this.deltaY * value);
			// Scale starts at 1.0 and ends at 1 + delta, so with scaleXDelta 0.5 the container
			// reaches 1.5 at value 1.
			this.preview.binding.previewContainer.setScaleX(1.0F + this.scaleXDelta * value);
			this.preview.binding.previewContainer.setScaleY(1.0F + this.scaleYDelta * value);
			final int newTop = this.baseTop + (int) ((float) this.deltaY * value);
			final int newLeft = this.baseLeft + (int) ((float) this.deltaX * value);
			final int newWidth = this.baseWidth + (int) ((float) this.widthDelta * value);
			final int newHeight = this.baseHeight + (int) ((float) this.heightDelta * value);
			// The bounds use truncated offsets. With baseLeft 40, deltaX 60, baseWidth 200,
			// widthDelta 100 and value 0.5, the rect spans from left 70 to right 320.
			Rect bounds = new Rect(newLeft, newTop, newWidth + newLeft, newHeight + newTop);
			PreviewAnimationComponent presenter = this.preview.presenter;
			TransitionPhase phase = TransitionPhase.TRANSIT;
			PreviewAnimationPresenter previewAnimationPresenter = (PreviewAnimationPresenter) presenter;
			final PreviewLayoutManager previewLayoutManager = ((BelteTraActivity) previewAnimationPresenter.activity).previewLayoutManager;
			// The manager is updated before any listener is dispatched.
			previewLayoutManager.updateBounds(bounds);
			// Each listener receives a DispatchConsumer built from the phase, the new bounds and
			// the bounds given at construction.
			previewLayoutManager.boundsListeners.forEach(new DispatchConsumer(phase, bounds, this.bounds, 1));
		}
	}
}
