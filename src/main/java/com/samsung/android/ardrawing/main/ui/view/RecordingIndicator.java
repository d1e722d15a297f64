/*
 * Shows the recording time badge, whose background tint, visibility and position the presenter
 * drives through the view interface. On phone layouts the badge is placed by top margin and height
 * in updateTopMargin, driven by rotation and layout mode. On other layouts it is placed by
 * constraints and translation, and slide offsets are applied through a posted runnable. The paused
 * tint depends on fold feature flags and on how bright the preview behind the badge is, so it is
 * recomputed when the preview bounds change while paused.
 */
package com.samsung.android.ardrawing.main.ui.view;

import util.LuminanceUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import contract.RecordingIndicatorComponent;
import contract.RecordingIndicatorView;
import databinding.RecordingIndicatorLayoutBinding;
import camera.feature.FeatureFlags;
import app.presenter.RecordingIndicatorPresenter;
import app.camera.util.SystemUtil;


import com.samsung.android.ardrawing.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

public class RecordingIndicator extends ConstraintLayout implements RecordingIndicatorView {

    public RecordingIndicatorComponent presenter;
    public RecordingIndicatorLayoutBinding binding;
    /**
     * Last slide offset from onSlideOffset, set only on non-phone layouts; exactly 0 selects the
     * resting placement in updateConstraints and updateTranslation.
     */
    public float slideOffset;
    /**
     * 0 is the default layout; any other value uses the flex dimensions in updateTopMargin, and 1
     * in landscape drops the top margin.
     */
    public int layoutMode = 0;
    public boolean paused = false;
    /**
     * Reused Rect filled by setPreviewBounds and read by the brightness check for the paused tint.
     */
    public final Rect previewBounds = new Rect();
    /**
     * A single instance, so removeCallbacks can cancel a pending update before a new one is posted
     * or when the view detaches.
     */
    public final Runnable updateRunnable = () -> {
        updateConstraints();
        updateTranslation();
    };

    public RecordingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.recording_indicator_layout, this, true, null);
    }

    @Override
    public void setPresenter(RecordingIndicatorComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a posted update from running on a view that is no longer attached.
        removeCallbacks(updateRunnable);
    }

    @Override
    public void setTimeBgColor(boolean color) {
        // The flag means paused; it selects between the paused and started tints.
        paused = color;
        updateBackgroundTint();
    }

    public void updateBackgroundTint() {
        final int color;
        if (paused) {
            // The full-ratio paused color is used when neither fold flag is set, or when isBrightBackground
            // returns true for the background and previewBounds.
            if ((!FeatureFlags.isFoldOrFlipDevice && !FeatureFlags.isFoldOrFlip)
                    || LuminanceUtils.isBrightBackground(binding.timeBackground, previewBounds)) {
                color = getResources().getColor(
                        R.color.recording_time_paused_background_color_for_full_ratio, null);
            } else {
                color = getResources().getColor(R.color.recording_time_paused_background_color,
                        null);
            }
        } else {
            color = getResources().getColor(R.color.recording_time_started_background_color,
                    null);
        }
        // The tint goes on the background drawable, so the time background must have a background
        // set in its layout.
        binding.timeBackground.getBackground().setTintList(ColorStateList.valueOf(color));
    }

    @Override
    public void setTimeBgVisibility(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the badge's space, so the layout around it does not
        // shift.
        int visibility = isVisible ? VISIBLE : INVISIBLE;
        binding.timeBackground.setVisibility(visibility);
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Only phone layouts react to rotation; other layouts are driven by slide offsets instead.
        if (!SystemUtil.isPhoneLayout(getContext())) {
            return;
        }
        // Rotation value 2 counts as landscape for the top margin rule.
        final boolean isLandscape = (rotation == 2);
        updateTopMargin(isLandscape);
    }

    @Override
    public void onSlideOffset(float slideOffset) {
        if (SystemUtil.isPhoneLayout(getContext())) {
            return;
        }
        this.slideOffset = slideOffset;
        // Removing before posting merges several offsets that arrive before the next frame into
        // one update that reads the latest slideOffset.
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }

    public void updateLayout() {
        if (SystemUtil.isPhoneLayout(getContext())) {
            // Here landscape comes from the current configuration, not from a rotation value as in
            // onRotationChanged.
            final boolean isLandscape = (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE);
            updateTopMargin(isLandscape);
        } else {
            updateConstraints();
            updateTranslation();
        }
    }

    public void updateConstraints() {
        ConstraintLayout.LayoutParams params = (LayoutParams) RecordingIndicator.this.getLayoutParams();
        // Both optional constraints are cleared first so each branch starts from the same state;
        // topToBottom is set or cleared in every branch.
        params.topToTop = LayoutParams.UNSET;
        params.bottomToTop = LayoutParams.UNSET;

        if (slideOffset == 0) {
            params.topToBottom = R.id.quick_settings_top_guideline;
        } else {
            // Large screens pin the badge to the parent's top and leave vertical placement to
            // updateTranslation.
            if (FeatureFlags.isLargeScreen) {
                params.topToBottom = LayoutParams.UNSET;
                params.topToTop = LayoutParams.PARENT_ID;
            } else {
                // Constraining both top and bottom centres the badge vertically between the
                // guideline and the toolbar.
                params.topToBottom = R.id.quick_settings_top_guideline;
                params.bottomToTop = R.id.drawing_toolbar_layout;
            }
        }
        setLayoutParams(params);
    }

    public void updateTranslation() {
        if (slideOffset == 0) {
            setTranslationX(0);
            if (FeatureFlags.isLargeScreen) {
                setTranslationY(0);
            }
        } else {
            // Shifts right by half the width-height difference, e.g. width 300 and height 100 give
            // 100 pixels.
            setTranslationX((getWidth() - getHeight()) / 2f);
            if (FeatureFlags.isLargeScreen) {
                // On large screens the presenter must be a RecordingIndicatorPresenter whose host
                // is an BelteTraActivity, or these casts throw.
                BelteTraActivity activity
                        = (BelteTraActivity) ((RecordingIndicatorPresenter) presenter).host;
                Rect previewBounds = activity.previewLayoutManager.getPreviewRect(
                        activity.cameraSettings.getPreviewRatio());
                // Centres a quick-settings-height band within the preview, e.g. top 200, height
                // 1000 and band 120 give 200 + 440 = 640.
                setTranslationY(previewBounds.top + (previewBounds.height() -
                        getResources().getDimensionPixelSize(R.dimen.quick_settings_height)) / 2f);
            }
        }
    }

    public void updateTopMargin(boolean isLandscape) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        // Non-default modes use the flex height; mode 1 in landscape has no top margin, and every
        // other non-default case gets the flex top margin.
        if (layoutMode != 0) {
            if (layoutMode == 1 && isLandscape) {
                params.topMargin = 0;
            } else {
                params.topMargin = getResources().getDimensionPixelOffset(
                        R.dimen.recording_time_indicator_top_margin_flex);
            }
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.recording_time_indicator_height_flex);
        } else {
            // Default mode: no top margin and the normal indicator height.
            params.topMargin = 0;
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.recording_time_indicator_height);
        }
        setLayoutParams(params);
    }

    @Override
    public void setLayoutMode(int mode) {
        // Stores the mode and repositions at once, by top margin on phones or by constraints and
        // translation otherwise.
        layoutMode = mode;
        updateLayout();
    }

    @Override
    public void setPreviewBounds(Rect bounds) {
        // Values are copied into the view's own Rect, so later changes to the caller's Rect do not
        // reach it.
        previewBounds.set(bounds);
        // The tint only depends on the bounds while paused, so nothing is redone when recording.
        if (paused) {
            updateBackgroundTint();
        }
    }
}
