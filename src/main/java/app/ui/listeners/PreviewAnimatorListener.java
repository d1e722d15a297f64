/*
 * Reacts to the preview animators' lifecycle according to a mode fixed at construction. Any mode
 * other than 0 clears the blur when the animation ends: it hides blurImage, drops its bitmap and
 * removes the container's render effect. Cancel does extra work only in mode 1, and in every mode
 * start events only reach the superclass.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;

public final class PreviewAnimatorListener extends AnimatorListenerAdapter {
	public final int mode;

	public final PreviewAnimation preview;

	public PreviewAnimatorListener(final PreviewAnimation preview, final int mode) {
		super();
		this.mode = mode;
		this.preview = preview;
	}

	@Override
	public final void onAnimationCancel(final Animator animation) {
		switch (this.mode) {
			case 1:
				super.onAnimationCancel(animation);
				// Mode 1 detaches from changeAnimator on cancel, then clears the blur the same way
				// onAnimationEnd does.
				this.preview.changeAnimator.removeListener(this);
				final ImageView blurView = this.preview.binding.blurImage;
				blurView.setVisibility(View.GONE);
				// Dropping the bitmap releases the view's reference to the blur snapshot, and
				// clearing the render effect leaves the container unblurred.
				blurView.setImageBitmap(null);
				this.preview.binding.previewContainer.setRenderEffect(null);
				break;
			default:
				super.onAnimationCancel(animation);
		}

	}

	@Override
	public final void onAnimationEnd(final Animator animation) {
		switch (this.mode) {
			case 0:
				super.onAnimationEnd(animation);
				break;
			default:
				// Mode 0 stops here, so its blur stays in place after the end.
				super.onAnimationEnd(animation);
				final ImageView blurView = this.preview.binding.blurImage;
				blurView.setVisibility(View.GONE);
				blurView.setImageBitmap(null);
				this.preview.binding.previewContainer.setRenderEffect(null);
		}

	}

	@Override
	public final void onAnimationStart(final Animator animation) {
		switch (this.mode) {
			case 0:
				super.onAnimationStart(animation);
				break;
			default:
				super.onAnimationStart(animation);
		}

	}
}
