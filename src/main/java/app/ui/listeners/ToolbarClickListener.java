package app.ui.listeners;

import android.view.View;

import app.util.ViewAlphaUtils;

import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;

/**
 * One class serves all toolbar buttons. action picks the button and the ToolbarActionRunnable code
 * it runs.
 */
public final class ToolbarClickListener implements View.OnClickListener {
	public final int action;
	public final DrawingToolbar toolbar;

	public ToolbarClickListener(final DrawingToolbar toolbar, final int action) {
		this.action = action;
		this.toolbar = toolbar;
	}

	@Override
	public final void onClick(final View v) {
		// Click action to runnable code: 0 pen→5, 1 scan→6, 2 gif→4, 3 text→2, 4 eraser→3, 5
		// undo→1, other redo→0.
		switch (this.action) {
			case 0:
				ViewAlphaUtils.attachClickAction(this.toolbar.penButton, new ToolbarActionRunnable(this.toolbar, 5));
				break;
			case 1:
				ViewAlphaUtils.attachClickAction(this.toolbar.scanButton, new ToolbarActionRunnable(this.toolbar, 6));
				break;
			case 2:
				ViewAlphaUtils.attachClickAction(this.toolbar.gifButton, new ToolbarActionRunnable(this.toolbar, 4));
				break;
			case 3:
				ViewAlphaUtils.attachClickAction(this.toolbar.textButton, new ToolbarActionRunnable(this.toolbar, 2));
				break;
			case 4:
				ViewAlphaUtils.attachClickAction(this.toolbar.eraserButton, new ToolbarActionRunnable(this.toolbar, 3));
				break;
			case 5:
				ViewAlphaUtils.attachClickAction(this.toolbar.undoButton, new ToolbarActionRunnable(this.toolbar, 1));
				break;
			default:
				ViewAlphaUtils.attachClickAction(this.toolbar.redoButton, new ToolbarActionRunnable(this.toolbar, 0));
		}
	}
}
