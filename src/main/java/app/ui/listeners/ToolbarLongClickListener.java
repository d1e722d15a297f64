/*
 * Handles long presses on toolbar buttons and capture list items, choosing by kind how to read
 * target. Kind 0 treats target as a DrawingToolbar and calls undoAll on the AR processor. Kind 1
 * consumes the press without any other effect. Any other kind treats target as a
 * CaptureItemViewHolder.
 */
package app.ui.listeners;

import android.util.Log;
import android.view.View;

import app.ar.engine.CommonEngine;
import app.capture.AttachedViewHolderController;
import app.capture.CaptureActionConsumer;
import app.capture.CaptureItemViewHolder;
import app.capture.CaptureListener;
import app.presenter.BaseDrawingPresenter;
import app.presenter.DrawingToolbarPresenter;
import app.util.ViewAlphaUtils;

import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;

import java.util.Objects;
import java.util.Optional;

public final class ToolbarLongClickListener implements View.OnLongClickListener {
	public final int kind;
	/**
	 * Cast according to kind: DrawingToolbar for 0 and 1, and CaptureItemViewHolder otherwise. A
	 * target of the wrong type throws ClassCastException.
	 */
	public final Object target;

	public ToolbarLongClickListener(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final boolean onLongClick(final View v) {
		boolean handled = true;
		switch (this.kind) {
			case 0:
				final BaseDrawingPresenter presenter = (DrawingToolbarPresenter) ((DrawingToolbar) this.target).presenter;
				presenter.getClass();
				Log.i("DrawingToolbarPresenter", "handleUndoButtonLongClicked");
				((CommonEngine) presenter.engine).arProcessor.undoAll();
				break;
			case 1:
				((DrawingToolbar) this.target).presenter.getClass();
				break;
			default:
				final CaptureItemViewHolder holder = (CaptureItemViewHolder) this.target;
				// Only items that are both shareable and deletable react. Otherwise false is
				// returned, so the long press is not consumed.
				if (holder.viewState.shareable && holder.viewState.deletable) {
					final AttachedViewHolderController clickHandler = holder.clickHandler;
					clickHandler.getClass();
					// A null item skips the action, but the press is still consumed and logged.
					final Optional item = Optional.ofNullable(holder.item);
					final CaptureListener owner = clickHandler.owner;
					// Throws NullPointerException if the controller has no owner, before any
					// action runs.
					Objects.requireNonNull(owner);
					item.ifPresent(new CaptureActionConsumer(owner, 0));
					ViewAlphaUtils.logEvent("9301");
				} else {
					handled = false;
				}
		}

		return handled;
	}
}
