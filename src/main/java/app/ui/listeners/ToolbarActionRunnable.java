/*
 * Carries out one drawing-toolbar command after its button press, chosen by an action code. Every
 * case first plays the press animation on its button and then works through the
 * DrawingToolbarPresenter. Undo and redo go to the AR processor's viz processor, while text,
 * eraser, GIF, pen and scan change modes in CameraSettings. The mode commands are gated on
 * shouldShowPrivacyPolicy and keep pen, eraser and the new mode from being active together.
 */
package app.ui.listeners;

import util.ViewAnimUtil;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;

import app.ar.drawing.DialogType;
import app.ar.engine.CommonEngine;
import app.ar.engine.ArProcessorImpl;
import app.contract.DrawingToolbarView;
import app.presenter.DrawingToolbarPresenter;
import app.presenter.EventType;
import app.settings.ui.CameraSettings;
import app.support.CommonUtils;
import app.util.ViewAlphaUtils;

public final class ToolbarActionRunnable implements Runnable {
	public final int action;
	public final DrawingToolbar toolbar;

	public ToolbarActionRunnable(final DrawingToolbar toolbar, final int action) {
		this.action = action;
		this.toolbar = toolbar;
	}

	@Override
	public final void run() {
		DrawingToolbarPresenter presenter;
		ArProcessorImpl faceController;
		CameraSettings settings;
		switch (this.action) {
			case 0:
				ViewAnimUtil.animatePress(this.toolbar.redoButton);
				presenter = (DrawingToolbarPresenter) this.toolbar.presenter;
				presenter.getClass();
				ViewAlphaUtils.logEvent("0042");
				faceController = ((CommonEngine) presenter.engine).arProcessor;
				// Redo is skipped silently when viz AR is not active.
				if (faceController.isVizArActivated()) {
					faceController.vizProcessor.redo();
				}
				break;
			case 1:
				ViewAnimUtil.animatePress(this.toolbar.undoButton);
				presenter = (DrawingToolbarPresenter) this.toolbar.presenter;
				presenter.getClass();
				ViewAlphaUtils.logEvent("0041");
				faceController = ((CommonEngine) presenter.engine).arProcessor;
				// Undo is skipped silently when viz AR is not active.
				if (faceController.isVizArActivated()) {
					faceController.vizProcessor.undo();
				}
				break;
			case 2:
				ViewAnimUtil.animatePress(this.toolbar.textButton);
				presenter = (DrawingToolbarPresenter) this.toolbar.presenter;
				// Text mode is entered only when shouldShowPrivacyPolicy(false) returns true, and
				// pen and eraser modes are turned off first.
				if (presenter.shouldShowPrivacyPolicy(false)) {
					ViewAlphaUtils.logEvent("2003");
					settings = (CameraSettings) presenter.settings;
					if (settings.penMode == 1) {
						settings.setPenMode(0);
					}

					if (settings.eraserMode == 1) {
						settings.setEraserMode(0);
						// Eraser state is held both in CameraSettings and in the AR processor, so
						// both are cleared to keep them in agreement.
						faceController = ((CommonEngine) presenter.engine).arProcessor;
						faceController.setEraserMode(false);
					}

					settings.setTextMode(1);
				}
				break;
			case 3:
				ViewAnimUtil.animatePress(this.toolbar.eraserButton);
				presenter = (DrawingToolbarPresenter) this.toolbar.presenter;
				if (presenter.shouldShowPrivacyPolicy(true)) {
					ViewAlphaUtils.logEvent("2004");
					settings = (CameraSettings) presenter.settings;
					if (settings.penMode == 1) {
						settings.setPenMode(0);
					}

					// This toggles the mode: an eraserMode of 1 becomes 0, and any other value
					// becomes 1. The button's selection and the AR processor then follow the new
					// value.
					final int eraserMode = settings.eraserMode != 1 ? 1 : 0;
					settings.setEraserMode(eraserMode);
					((DrawingToolbarView) presenter.view).setEraserButtonSelected(eraserMode != 0);
					faceController = ((CommonEngine) presenter.engine).arProcessor;
					faceController.setEraserMode(eraserMode != 0);
				}
				break;
			case 4:
				ViewAnimUtil.animatePress(this.toolbar.gifButton);
				presenter = (DrawingToolbarPresenter) this.toolbar.presenter;
				if (presenter.shouldShowPrivacyPolicy(false)) {
					ViewAlphaUtils.logEvent("2002");
					settings = (CameraSettings) presenter.settings;
					// GIF mode needs the GIF privacy setting to equal 1. Otherwise the pen popup
					// is closed and the privacy dialog is shown, and GIF mode is not entered.
					if (settings.getGifPrivacyPolicySetting() == 1) {
						if (settings.penMode == 1) {
							settings.setPenMode(0);
						}

						if (settings.eraserMode == 1) {
							settings.setEraserMode(0);
							faceController = ((CommonEngine) presenter.engine).arProcessor;
							faceController.setEraserMode(false);
						}

						settings.setGifMode(1);
						faceController = ((CommonEngine) presenter.engine).arProcessor;
						// A new AR session is started after GIF mode is set, and the scan branch
						// does the same.
						faceController.initSession();
					} else {
						if (settings.penPopupMode == 1) {
							settings.setPenPopupMode(0);
						}

						DialogType dialogType = DialogType.GIF_PRIVACY_POLICY_SETTING_DLG;
						BelteTraActivity host = (BelteTraActivity) presenter.activity;
						host.showCameraDialog(dialogType, null, null);
					}
				}
				break;
			case 5:
				ViewAnimUtil.animatePress(this.toolbar.penButton);
				presenter = (DrawingToolbarPresenter) this.toolbar.presenter;
				if (presenter.shouldShowPrivacyPolicy(true)) {
					settings = (CameraSettings) presenter.settings;
					if (settings.eraserMode == 1) {
						settings.setEraserMode(0);
						faceController = ((CommonEngine) presenter.engine).arProcessor;
						faceController.setEraserMode(false);
					}

					ViewAlphaUtils.logEvent("2000");
					// This is read before setPenMode(1). Tapping an already selected pen toggles
					// the pen popup (1 becomes 0, anything else becomes 1) instead of only
					// reselecting it.
					boolean isAlreadySelected = settings.penMode == 1;
					settings.setPenMode(1);
					if (isAlreadySelected) {
						CameraSettings penCameraSettings = settings;
						int isVisible = settings.penPopupMode != 1 ? 1 : 0;
						penCameraSettings.setPenPopupMode(isVisible);
					}
				}
				break;
			// Any code not handled above, including the 6 sent by ToolbarClickListener, runs the
			// scan command.
			default:
				ViewAnimUtil.animatePress(this.toolbar.scanButton);
				presenter = (DrawingToolbarPresenter) this.toolbar.presenter;
				if (presenter.shouldShowPrivacyPolicy(false)) {
					ViewAlphaUtils.logEvent("2001");
					settings = (CameraSettings) presenter.settings;
					if (settings.penMode == 1) {
						settings.setPenMode(0);
					}

					if (settings.eraserMode == 1) {
						settings.setEraserMode(0);
						faceController = ((CommonEngine) presenter.engine).arProcessor;
						faceController.setEraserMode(false);
					}

					settings.setPickingMode(1);
					faceController = ((CommonEngine) presenter.engine).arProcessor;
					faceController.initSession();
					// Posts EVENT_PICKING_DRAWER_SCREEN only after picking mode is set and the
					// session has started.
					CommonUtils.postEvent(EventType.EVENT_PICKING_DRAWER_SCREEN);
				}
		}

	}
}
