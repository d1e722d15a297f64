/*
 * Applies a page-stack transform to one list item, and is meant to run for each visible
 * ViewHolderBase while the owning RecyclerScrollListener scrolls. The item's offset from center is
 * measured in page spans. Items left of center fade out, and items right of center shrink and fade
 * behind. The item sitting exactly at center is recorded as the owner's pendingPosition.
 */
package app.ui.listeners;

import android.view.View;

import app.adapter.ViewHolderBase;

import java.util.function.Consumer;

public final class PageTransformConsumer implements Consumer {
	public final RecyclerScrollListener owner;
	public final float centerX;
	public final float pageSpan;

	public PageTransformConsumer(final RecyclerScrollListener owner, final float centerX, final float pageSpan) {
		this.owner = owner;
		this.centerX = centerX;
		this.pageSpan = pageSpan;
	}

	@Override
	public final void accept(final Object itemView) {
		final ViewHolderBase item = (ViewHolderBase) itemView;
		this.owner.getClass();
		// Offset of the item's center from centerX, in pages: 0 is centered, -1 is one page left,
		// and 1 is one page right.
		final float viewCenterX = (item.itemView.getLeft() + item.itemView.getWidth() / 2.0f - this.centerX) / this.pageSpan;
		if (viewCenterX < 0.0f) {
			item.itemView.setTranslationX(0.0f);
			// Alpha falls linearly from 1 at center to 0 one page to the left, while scale stays
			// at full size.
			item.itemView.setAlpha(viewCenterX + 1.0f);
			item.itemView.setScaleX(1.0f);
			item.itemView.setScaleY(1.0f);
			if (item.itemView.getVisibility() != View.VISIBLE) {
				item.itemView.setVisibility(View.VISIBLE);
			}
		} else if (viewCenterX >= 1.0f) {
			item.itemView.setTranslationX(0.0f);
			item.itemView.setAlpha(0.0f);
			item.itemView.setScaleX(0.85F);
			item.itemView.setScaleY(0.85F);
			if (item.itemView.getVisibility() == View.VISIBLE) {
				item.itemView.setVisibility(View.GONE);
			}
		} else {
			// Between 0 and 1 the view is pulled back left by width × offset and shrinks from 1.0
			// toward 0.85. At offset 0.5 it gets alpha 0.5, scale 0.925 and a translation of -0.5
			// × width.
			item.itemView.setTranslationX(-item.itemView.getWidth() * viewCenterX);
			final float invProgress = 1.0f - viewCenterX;
			final float scale = 0.85F + 0.14999998F * invProgress;
			item.itemView.setAlpha(invProgress);
			item.itemView.setScaleX(scale);
			item.itemView.setScaleY(scale);
			if (item.itemView.getVisibility() != View.VISIBLE) {
				item.itemView.setVisibility(View.VISIBLE);
			}
		}
		// This is an exact float comparison, so only an item laid out precisely at center updates
		// pendingPosition.
		if (viewCenterX == 0.0f) {
			final int index = item.getAbsoluteAdapterPosition();
			this.owner.pendingPosition = index;
		}
	}
}
