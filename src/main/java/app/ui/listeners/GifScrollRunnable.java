/*
 * Scrolls one of the GIF drawer's two lists and replays its layout animation, and is meant to be
 * posted to a view's queue. Action 0 targets suggestionRecycler, and every other action targets
 * the main recycler.
 */
package app.ui.listeners;

import android.util.Log;

import app.databinding.GifSearchBinding;

import com.samsung.android.beltetra.main.ui.view.GifDrawer;

public final class GifScrollRunnable implements Runnable {
	public final int action;
	public final GifDrawer drawer;
	public final int position;

	public GifScrollRunnable(final GifDrawer drawer, final int action) {
		this.action = action;
		this.drawer = drawer;
		// Always 0, so both branches return the chosen list to its first item.
		this.position = 0;
	}

	@Override
	public final void run() {
		switch (this.action) {
			case 0:
				this.drawer.getClass();
				Log.d("GifDrawer", "gif suggestion scrollToPosition " + this.position);
				final GifSearchBinding binding = this.drawer.viewBinding;
				binding.suggestionRecycler.scrollToPosition(this.position);
				binding.suggestionRecycler.startLayoutAnimation();
				break;
			default:
				this.drawer.getClass();
				Log.d("GifDrawer", "gif scrollToPosition " + this.position);
				final GifSearchBinding searchBinding = this.drawer.viewBinding;
				searchBinding.recycler.scrollToPosition(this.position);
				searchBinding.recycler.startLayoutAnimation();
		}

	}
}
