/*
 * Shows the row of drawing tool buttons (pen, scan, gif, text), acts as the DrawingToolView, and
 * forwards clicks to a DrawingToolPresenter. A click first runs ViewAnimUtil.animateThen on the
 * view. Its callback then plays the press animation and calls the matching presenter method, so
 * setPresenter must be called before any click. The other interface methods change visibility,
 * alpha, constraints and backgrounds. layoutMode and buttonsObscured hold the state that
 * rebuildLayout carries over when setPanelMode re-inflates under AppState.dynamicLayout.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.beltetra.R;
import com.samsung.android.sdk.SemCompat;

import animation.AnimationInterpolator;

import config.AppState;

import device.DeviceUtil;

import util.LuminanceUtils;

import util.ViewAnimUtil;

import contract.DrawingToolPresenter;
import contract.DrawingToolView;

public class DrawingToolList extends ConstraintLayout implements DrawingToolView {

	private ImageButton penButton;
	private FrameLayout scanLayout;
	private ImageButton scanButton;
	private ImageButton gifButton;
	private ImageButton textButton;

	private ConstraintLayout mainLayout;

	private DrawingToolPresenter presenter;
	/**
	 * Panel mode from setPanelMode. Mode 0 anchors the list to a single guideline and, on tablets,
	 * keeps the tablet layout. Any other value spans both guidelines and sits above the bottom
	 * panel.
	 */
	private int layoutMode = 0;
	/**
	 * True when updateForRect found the area behind the pen button not bright. It is kept so the
	 * dark backgrounds survive a rebuild.
	 */
	private boolean buttonsObscured = false;

	public DrawingToolList(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		inflateLayout(context,  DeviceUtil.isTablet(context));
	}

	/**
	 * Inflates into this view and re-reads every child reference. After rebuildLayout, the fields
	 * therefore point at the new buttons, and the listeners are attached again.
	 */
	private void inflateLayout(Context context, boolean isTablet) {
		if (isTablet) {
			ViewGroup.inflate(context, R.layout.drawing_tool_list_layout_tablet, this);
		} else {
			ViewGroup.inflate(context, R.layout.drawing_tool_list_layout, this);
		}

		this.mainLayout = findViewById(R.id.drawing_tool_list_main);

		this.penButton = findViewById(R.id.button_pen);
		// Each button gets the same setup: hover popup type 0, a tooltip copied from its content
		// description, and a click handler.
		SemCompat.setHoverPopupType(penButton, 0);
		penButton.setTooltipText(penButton.getContentDescription());
		penButton.setOnClickListener(this::onPenButtonClick);

		this.scanLayout = findViewById(R.id.button_scan_layout);
		// When scanning is off in AppState, the whole scan frame is hidden, not just the button.
		if (!AppState.scanEnabled) {
			scanLayout.setVisibility(View.GONE);
		}
		this.scanButton = findViewById(R.id.button_scan);
		SemCompat.setHoverPopupType(scanButton, 0);
		scanButton.setTooltipText(scanButton.getContentDescription());
		scanButton.setOnClickListener(this::onScanButtonClick);

		this.gifButton = findViewById(R.id.button_gif);
		SemCompat.setHoverPopupType(gifButton, 0);
		gifButton.setTooltipText(gifButton.getContentDescription());
		gifButton.setOnClickListener(this::onGifButtonClick);

		this.textButton = findViewById(R.id.button_text);
		SemCompat.setHoverPopupType(textButton, 0);
		textButton.setTooltipText(textButton.getContentDescription());
		textButton.setOnClickListener(this::onTextButtonClick);
	}

	private void onPenButtonClick(View v) {
		ViewAnimUtil.animateThen(penButton, this::onPenActionFired);
	}

	private void onScanButtonClick(View v) {
		ViewAnimUtil.animateThen(scanLayout, this::onScanActionFired);
	}

	private void onGifButtonClick(View v) {
		ViewAnimUtil.animateThen(gifButton, this::onGifActionFired);
	}

	private void onTextButtonClick(View v) {
		ViewAnimUtil.animateThen(textButton, this::onTextActionFired);
	}

	private void onPenActionFired() {
		ViewAnimUtil.animatePress(penButton);
		// presenter is null until setPresenter has been called.
		presenter.onPenClicked();
	}

	private void onScanActionFired() {
		ViewAnimUtil.animatePress(scanLayout);
		presenter.onScanClicked();
	}

	private void onGifActionFired() {
		ViewAnimUtil.animatePress(gifButton);
		presenter.onGifClicked();
	}

	private void onTextActionFired() {
		ViewAnimUtil.animatePress(textButton);
		presenter.onTextClicked();
	}

	private void applyScaleAnimation(ValueAnimator valueAnimator) {
		// Scales only the scan button, not its frame, by the animator's current value between 1.0
		// and 1.1.
		float animatedValue = (float) valueAnimator.getAnimatedValue();
		this.scanButton.setScaleX(animatedValue);
		this.scanButton.setScaleY(animatedValue);
	}

	@Override
	public void show() {
		this.setVisibility(VISIBLE);
	}

	@Override
	public void hide() {
		// INVISIBLE keeps the list's space in the layout, unlike GONE.
		this.setVisibility(INVISIBLE);
	}

	@Override
	public void setButtonsAlpha(float alpha) {
		// Tablets ignore the alpha request. The scan button fades here rather than its frame.
		boolean isTablet = DeviceUtil.isTablet(getContext());
		if (isTablet) {
			return;
		}
		ViewAnimUtil.animateAlpha(penButton, alpha);
		ViewAnimUtil.animateAlpha(scanButton, alpha);
		ViewAnimUtil.animateAlpha(gifButton, alpha);
		ViewAnimUtil.animateAlpha(textButton, alpha);
	}

	@Override
	public void updateLayoutDirection(int rotation) {
		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) this.getLayoutParams();
		// Mode 0 pins one side. At ROTATION_270 the right edge goes to the right guideline in RTL
		// order; otherwise the left edge goes to the left guideline in LTR order. Any other mode
		// constrains both sides, and with the width of 0 from applyLayoutParams this stretches the
		// list between the guidelines.
		if (layoutMode == 0) {
			if (rotation == Surface.ROTATION_270) {
				this.setLayoutDirection(LAYOUT_DIRECTION_RTL);
				// The unused side is set to UNSET because the params object is reused and would
				// otherwise keep the earlier constraint.
				lp.leftToRight = ConstraintLayout.LayoutParams.UNSET;
				lp.rightToLeft = R.id.base_menu_right_guideline;
			} else {
				this.setLayoutDirection(LAYOUT_DIRECTION_LTR);
				lp.leftToRight = R.id.base_menu_left_guideline;
				lp.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
			}
		} else {
			lp.leftToRight = R.id.base_menu_left_guideline;
			lp.rightToLeft = R.id.base_menu_right_guideline;
			this.setLayoutDirection(LAYOUT_DIRECTION_LTR);
		}
		this.setLayoutParams(lp);
	}

	@Override
	public void onOrientationChanged(int newOrientation) {
		boolean isTablet = DeviceUtil.isTablet(getContext());
		if (isTablet) {
			applyLayoutParams(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void updateForRect(Rect sampleRect) {
		// Samples the luminance behind the pen button inside sampleRect. A result that is not
		// bright switches all four buttons to the dark background.
		boolean isBright = LuminanceUtils.isBrightBehind(penButton, sampleRect);
		buttonsObscured = !isBright;
		setButtonBackground(buttonsObscured);
	}

	private void applyLayoutParams(boolean isLandscape) {
		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) this.getLayoutParams();
		// In a non-zero mode, the bottom sits above bottom_panel_layout with flex margins and side
		// padding. Landscape uses a fixed width from a dimension, while portrait uses 0 so that
		// both horizontal constraints decide the width. Mode 0 wraps its content on the parent's
		// bottom, with the same start margin on both sides.
		if (layoutMode != 0) {
			lp.bottomToTop = R.id.bottom_panel_layout;
			lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
			if (isLandscape) {
				lp.width = getResources().getDimensionPixelSize(R.dimen.drawing_tools_height_tablet);
			} else {
				lp.width = 0;
			}
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_tools_bottom_margin_flex);
			int sidePadding = getResources().getDimensionPixelOffset(R.dimen.drawing_tools_side_padding_flex);
			mainLayout.setPaddingRelative(sidePadding, 0, sidePadding, 0);
		} else {
			lp.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
			lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
			lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
			lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_tools_start_margin);
			lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_tools_start_margin);
			lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_tools_bottom_margin);
		}
		this.setLayoutParams(lp);
	}

	private void setButtonBackground(boolean enable) {
		if (enable) {
			penButton.setBackgroundResource(R.drawable.drawing_tool_button_background_dark);
			scanLayout.setBackgroundResource(R.drawable.drawing_tool_button_background_dark);
			gifButton.setBackgroundResource(R.drawable.drawing_tool_button_background_dark);
			textButton.setBackgroundResource(R.drawable.drawing_tool_button_background_dark);
		} else {
			penButton.setBackgroundResource(R.drawable.drawing_tool_button_background);
			scanLayout.setBackgroundResource(R.drawable.drawing_tool_button_background);
			gifButton.setBackgroundResource(R.drawable.drawing_tool_button_background);
			textButton.setBackgroundResource(R.drawable.drawing_tool_button_background);
		}
	}

	private void rebuildLayout() {
		boolean isTablet = DeviceUtil.isTablet(getContext());
		int scanVisibility = scanLayout.getVisibility();

		removeAllViews();

		// The tablet layout is used only on tablets in mode 0. Tablets in any other mode get the
		// phone layout.
		inflateLayout(getContext(), isTablet && layoutMode == 0);

		if (isTablet) {
			int screenOrientation = DeviceUtil.getRotation(getContext());
			updateLayoutDirection(screenOrientation);
		}
		scanLayout.setVisibility(scanVisibility);
		// The new buttons lack the dark background set in code, so it is applied again when it was
		// on before.
		if (buttonsObscured) {
			setButtonBackground(true);
		}
		// Tablets rerun the direction and size updates with the current rotation and orientation
		// so the new layoutMode takes effect.
		if (isTablet) {
			boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			applyLayoutParams(isLandscape);
		}
	}

	@Override
	public void setPanelMode(int panelMode) {
		this.layoutMode = panelMode;
		// Without AppState.dynamicLayout, the mode is only stored and is used by later direction
		// and orientation updates.
		if (AppState.dynamicLayout) {
			rebuildLayout();
		}
	}

	@Override
	public void animateScanButton() {
		int visibility = this.scanButton.getVisibility();
		if (visibility == VISIBLE) {
			int repeatCount = 2;
			// One run is three passes (1.0 to 1.1, back, then up again), because a repeat count of
			// 2 with REVERSE adds two passes.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0F, 1.1F);
			valueAnimator.setDuration(getResources().getInteger(R.integer.animation_duration_normal));
			valueAnimator.setRepeatCount(repeatCount);
			valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
			valueAnimator.setInterpolator(new AnimationInterpolator(0));
			valueAnimator.addUpdateListener(this::applyScaleAnimation);
			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// getTotalDuration is the start delay plus three passes; for example, a 300 ms
					// duration with no delay gives 900 ms. Below the maximum, the animator
					// restarts after the start delay; otherwise it is cancelled.
					if (animation.getTotalDuration() < getResources().getInteger(R.integer.animation_duration_total_duration_max)) {
						animation.setStartDelay(getResources().getInteger(R.integer.animation_duration_start_delay));
						animation.start();
					} else {
						animation.cancel();
					}
				}
			});
			valueAnimator.start();
		}
	}

	@Override
	public void setPresenter(DrawingToolPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setScanButtonVisibility(boolean visible) {
		// GONE takes the whole scan frame out of the layout, so it occupies no space.
		scanLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
