/*
 * Watches a capture list for scrolling and layout changes and keeps its items refreshed. Scroll
 * events and unchanged layouts trigger refreshItems, and a user drag is logged once with its
 * direction. If the bounds change while a pendingPosition is set, the list is hidden and
 * EndListenerConsumer is posted 50 ms later. PageTransformConsumer writes pendingPosition.
 */
package app.ui.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.beltetra.ArgConsumer;
import app.capture.CaptureViewListAdapter;
import app.dispatch2.CastFunction;
import app.dispatch2.InstanceOfPredicate;

import app.util.ViewAlphaUtils;

import java.util.Optional;

public final class RecyclerScrollListener extends RecyclerView.OnScrollListener
		implements View.OnLayoutChangeListener {
	public final RecyclerView recyclerView;
	/**
	 * While this is true, onScrolled skips both refreshing and logging.
	 */
	public boolean layoutHiding = false;
	/**
	 * -1 means no centered item has been recorded.
	 */
	public int pendingPosition = -1;
	public boolean userDragging = false;

	public RecyclerScrollListener(final RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
		// 1 is SCROLL_STATE_DRAGGING, so the flag marks that the next scroll came from a finger.
		if (newState == 1) {
			this.userDragging = true;
		}
	}

	@Override
	public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
		if (this.layoutHiding) {
			return;
		}
		this.refreshItems();
		if (this.userDragging) {
			// A leftward scroll (dx < 0) logs value 1, and anything else, including 0, logs value
			// 0. The flag is then cleared, so only the first scroll of a drag is logged.
			if (dx < 0) {
				ViewAlphaUtils.logEventWithValue("9310", "1");
			} else {
				ViewAlphaUtils.logEventWithValue("9310", "0");
			}

			this.userDragging = false;
		}
	}

	public final void refreshItems() {
		// A null adapter gives an empty Optional, so nothing runs.
		final Optional optionalAdapter = Optional.ofNullable(this.recyclerView.getAdapter());
		final InstanceOfPredicate predicate = new InstanceOfPredicate(CaptureViewListAdapter.class, 3);
		Optional optional = optionalAdapter.filter(predicate);
		final CastFunction castFunction = new CastFunction(CaptureViewListAdapter.class, 4);
		optional = optional.map(castFunction);

		final ArgConsumer consumer = new ArgConsumer(5, this);

		optional.ifPresent(consumer);
	}

	@Override
	public final void onLayoutChange(final View v, final int left, final int top, final int right,
									 final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
		final RecyclerView recyclerView = this.recyclerView;
		if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom) {
			// 0 is SCROLL_STATE_IDLE, so refreshing while a scroll is in progress is left to
			// onScrolled.
			if (recyclerView.getScrollState() == 0) {
				this.refreshItems();
			}
		} else if (this.pendingPosition != -1 && recyclerView.getVisibility() == View.VISIBLE) {
			// This is set before hiding, so onScrolled ignores scrolls while the list is hidden.
			this.layoutHiding = true;
			recyclerView.setVisibility(4);
			final Runnable runnableConsumer = new EndListenerConsumer(1, this);
			recyclerView.postDelayed(runnableConsumer, 50L);
		}
	}
}
