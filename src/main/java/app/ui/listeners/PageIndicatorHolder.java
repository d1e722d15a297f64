/*
 * Forwards page changes reported through IndicatorListener to a ColorPageIndicatorView.
 */
package app.ui.listeners;

import app.grid.IndicatorListener;

import com.samsung.android.ardrawing.main.ui.view.util.ColorPageIndicatorView;

public final class PageIndicatorHolder implements IndicatorListener {
	public final int index;
	public final ColorPageIndicatorView indicatorView;

	public PageIndicatorHolder(final ColorPageIndicatorView indicatorView, final int index) {
		this.index = index;
		this.indicatorView = indicatorView;
	}

	@Override
	public void onPageChanged(final int page, final int pageCount) {
		// setPages takes the count first and the current page second, the reverse of this
		// callback's argument order.
		this.indicatorView.setPages(pageCount, page);
	}
}
