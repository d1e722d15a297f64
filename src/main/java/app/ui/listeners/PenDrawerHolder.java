/*
 * Holds a single PenDrawerView reference for code that needs to reach the pen drawer.
 */
package app.ui.listeners;

import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;

public final class PenDrawerHolder {
	public final PenDrawerView penDrawerView;

	public PenDrawerHolder(final PenDrawerView penDrawerView) {
		this.penDrawerView = penDrawerView;
	}
}
