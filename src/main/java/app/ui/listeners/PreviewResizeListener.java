/*
 * Drives the preview container through one animation frame, using an animated fraction from 0 to
 * 1. When expanding, it grows the container's margins and size from startBounds by the stored
 * deltas and keeps blurImage the same size. In every case it updates the blur, dips the scale and
 * flips the container about its X axis.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;

public

final class PreviewResizeListener implements ValueAnimator.AnimatorUpdateListener {
	public final PreviewAnimation preview;
	public final boolean expanding;
	public final FrameLayout.LayoutParams layoutParams;
	public final Rect startBounds;
	public final int deltaTop;
	public final int deltaLeft;
	public final int deltaWidth;
	public final int deltaHeight;
	public final float fraction;

	public PreviewResizeListener(final PreviewAnimation activity, final boolean expanding, final FrameLayout.LayoutParams layoutParams,
								 final Rect startBounds, final int deltaTop, final int deltaLeft,
								 final int deltaWidth, final int deltaHeight, final float fraction) {
		this.preview = activity;
		this.expanding = expanding;
		this.layoutParams = layoutParams;
		this.startBounds = startBounds;
		this.deltaTop = deltaTop;
		this.deltaLeft = deltaLeft;
		this.deltaWidth = deltaWidth;
		this.deltaHeight = deltaHeight;
		this.fraction = fraction;
	}

	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		final float value = (Float) animation.getAnimatedValue();
		if (this.expanding) {
			// Each edge moves linearly: with startBounds.top 100, deltaTop 200 and value 0.5, the
			// top margin becomes 200. The int cast truncates toward zero.
			this.layoutParams.topMargin = this.startBounds.top + (int) ((float) this.deltaTop * value);
			this.layoutParams.leftMargin = this.startBounds.left + (int) ((float) this.deltaLeft * value);
			this.layoutParams.width = this.startBounds.width() + (int) ((float) this.deltaWidth * value);
			this.layoutParams.height = this.startBounds.height() + (int) ((float) this.deltaHeight * value);
			this.preview.binding.previewContainer.setLayoutParams(this.layoutParams);
			final ViewGroup.LayoutParams params = this.preview.binding.blurImage.getLayoutParams();
			params.width = this.layoutParams.width;
			params.height = this.layoutParams.height;
			// blurImage is given the container's new size, so the overlay matches it on every
			// frame.
			this.preview.binding.blurImage.setLayoutParams(params);
		}

		this.preview.applyBlur(value, this.fraction);
		float scale;
		if (value <= 0.3F) {
			// Scale falls from 1.0 to 0.75 over the first 30% of the animation, then rises back to
			// 1.0 by the end. Value 0.15 gives 0.875, and value 0.65 also gives 0.875.
			scale = 1.0F - value / 0.3F * 0.25F;
		} else {
			scale = 0.75F + (value - 0.3F) / 0.7F * 0.25F;
		}

		this.preview.binding.previewContainer.setScaleX(scale);
		this.preview.binding.previewContainer.setScaleY(scale);
		float rotX = value * -180.0F;
		// The raw angle runs from 0 to -180. Past -90 it is shifted by 180 so the front faces out
		// again: value 0.6 gives -108, stored as 72, and value 1.0 ends at 0.
		if (rotX < -90.0F) {
			rotX += 180.0F;
		}

		this.preview.binding.previewContainer.setRotationX(rotX);
	}
}
