/*
 * Turns toolbar button clicks into ToolbarActionRunnable commands, passing the button and the
 * command to ViewAnimUtil.animateThen. The click codes and command codes differ. Click 0 is pen
 * (5), 1 is scan (6, handled by the runnable's default branch), 2 is GIF (4), and 3 is text (2).
 * Click 4 is eraser (3), 5 is undo (1), and any other click is redo (0).
 */
package app.ui.listeners;

import util.ViewAnimUtil;
import android.view.View;


import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;

public final class ToolbarClickListener implements View.OnClickListener {
	public final int action;
	public final DrawingToolbar toolbar;

	public ToolbarClickListener(final DrawingToolbar toolbar, final int action) {
		this.action = action;
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(final View v) {
		switch (this.action) {
			case 0:
				ViewAnimUtil.animateThen(this.toolbar.penButton, new ToolbarActionRunnable(this.toolbar, 5));
				break;
			case 1:
				ViewAnimUtil.animateThen(this.toolbar.scanButton, new ToolbarActionRunnable(this.toolbar, 6));
				break;
			case 2:
				ViewAnimUtil.animateThen(this.toolbar.gifButton, new ToolbarActionRunnable(this.toolbar, 4));
				break;
			case 3:
				ViewAnimUtil.animateThen(this.toolbar.textButton, new ToolbarActionRunnable(this.toolbar, 2));
				break;
			case 4:
				ViewAnimUtil.animateThen(this.toolbar.eraserButton, new ToolbarActionRunnable(this.toolbar, 3));
				break;
			case 5:
				ViewAnimUtil.animateThen(this.toolbar.undoButton, new ToolbarActionRunnable(this.toolbar, 1));
				break;
			default:
				ViewAnimUtil.animateThen(this.toolbar.redoButton, new ToolbarActionRunnable(this.toolbar, 0));
		}
	}
}
