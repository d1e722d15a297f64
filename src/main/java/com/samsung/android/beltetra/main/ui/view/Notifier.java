/*
 * A ConstraintLayout overlay that places guide views (find-face guide, scan guide and
 * object-picker tips) by moving its guidelines and translating the tips text. The layout mode
 * stored by setLayoutMode is read by both updateGuidelines and updateObjectPickerTips, so later
 * orientation or display-mode callbacks build on whatever mode was last set. On phone layouts,
 * orientation and display-mode callbacks recompute the layout and offset changes are dropped. On
 * other layouts each offset is stored and handed to one reusable deferred runnable, which is
 * cancelled on detach. With a nonzero mode, updateGuidelines reads the preview rectangle from the
 * presenter's activity and settings.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import animation.AnimationInterpolator;

import app.databinding.ObjectPickerTipsBinding;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import app.presenter.BasePresenter;
import contract.NotifierComponent;
import contract.NotifierView;

import camera.feature.FeatureFlags;

import java.util.Locale;

import app.ui.listeners.DeferredActionRunnable;
import app.ui.listeners.NotifierTouchListener;

import app.presenter.BaseDrawingPresenter;
import app.presenter.NotifierPresenter;


import app.settings.ui.CameraSettings;

import app.camera.util.SystemUtil;

public class Notifier extends ConstraintLayout implements NotifierView {
    /**
     * Layout mode: 0 selects the default dimension margins, and any other value selects the
     * flexible or quick-settings margins. In the phone tips layout, values 1 and 2 each pick their
     * own guideline margins; mode 2 combined with landscape collapses the top and left guidelines
     * to zero.
     */
    public int mode = 0;
    public NotifierComponent presenter;
    public ObjectPickerTipsBinding binding;
    /**
     * Offset last passed to onOffsetChanged on non-phone layouts, written just before
     * layoutUpdater is reposted.
     */
    public float pendingOffset;
    /**
     * One shared instance, so removeCallbacks can find and cancel an earlier post before a new one
     * is queued.
     */
    public final DeferredActionRunnable layoutUpdater = new DeferredActionRunnable(2, this);

    public Notifier(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this layout (true) makes the inflated views children of the notifier, so
        // the guideline changes below move them.
        binding = (ObjectPickerTipsBinding) DataBindingUtil.inflate(inflater, R.layout.notifier_layout, this, true, null);
        binding.scanGuideBackground.setOnTouchListener(new NotifierTouchListener(this, 0));
        binding.tips.setOnTouchListener(new NotifierTouchListener(this, 1));
        // Phone layouts test for reverse landscape, while other layouts test for plain landscape.
        // mode is still 0 at this point, so the tips get the default placement.
        boolean isLandscape = SystemUtil.isPhoneLayout(getContext()) ?
                SystemUtil.isReverseLandscape(getContext()) : SystemUtil.isLandscape(getContext());
        updateObjectPickerTips(isLandscape);
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // Only phone layouts react to orientation; other layouts keep the guidelines that
        // setLayoutMode applied.
        if(SystemUtil.isPhoneLayout(getContext())) {
            updateGuidelines(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public final void onDisplayModeChanged(int mode) {
        if(SystemUtil.isPhoneLayout(getContext())) {
            // The parameter hides the field here, so this compares the display mode passed in, not
            // the stored layout mode.
            updateObjectPickerTips(mode == 3);
        }
    }

    @Override
    public final void onOffsetChanged(float offset) {
        if(SystemUtil.isPhoneLayout(getContext())) {
            return;
        }
        this.pendingOffset = offset;
        // Removing before posting coalesces rapid offset updates: at most one run stays queued,
        // and it sees the latest pendingOffset.
        removeCallbacks(layoutUpdater);
        post(layoutUpdater);
    }

    @Override
    public final void setLayoutMode(int mode) {
        this.mode = mode;
        if (FeatureFlags.isFoldable2) {
            // Foldable devices take orientation from the current configuration and route both
            // guidelines and tips through the shared update methods.
            int current = getResources().getConfiguration().orientation;
            updateGuidelines(current == Configuration.ORIENTATION_LANDSCAPE);
            updateObjectPickerTips(current == Configuration.ORIENTATION_LANDSCAPE);
        } else {
            int topMargin, bottomMargin;
            // Half the screen width, used as the bottom guideline's end distance when mode is
            // nonzero; a 1080-pixel width gives 540.
            int halfHeight = SystemUtil.getScreenWidth(getContext()) / 2;
            if (this.mode != 0) {
                topMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_top_margin);
                bottomMargin = halfHeight;
            } else {
                topMargin = getResources().getDimensionPixelOffset(R.dimen.notifier_guideline_top_margin);
                bottomMargin = getResources().getDimensionPixelOffset(R.dimen.notifier_guideline_bottom_margin);
            }
            binding.topGuideline.setGuidelineBegin(topMargin);
            binding.bottomGuideline.setGuidelineEnd(bottomMargin);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued layout update so it cannot run once the view has left the window.
        removeCallbacks(layoutUpdater);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Narrows to the component type; a presenter of another type fails the cast with
        // ClassCastException.
        this.setPresenter((NotifierComponent) presenter);
    }

    public void setPresenter(NotifierComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setFindFaceVisibility(boolean visible) {
        if (visible) {
            // Fading in only from a non-visible state keeps repeated show calls from restarting
            // the animation.
            if (binding.findFaceGuide.getVisibility() != View.VISIBLE) {
                binding.findFaceGuide.setVisibility(View.VISIBLE);

                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(100);
                fadeIn.setInterpolator(new AnimationInterpolator(0));
                binding.findFaceGuide.startAnimation(fadeIn);
            }
        } else {
            if (binding.findFaceGuide.getVisibility() == View.VISIBLE) {
                // A fade-in still running is cleared before hiding. INVISIBLE keeps the guide's
                // layout space, unlike GONE.
                if (binding.findFaceGuide.getAnimation() != null) binding.findFaceGuide.clearAnimation();
                binding.findFaceGuide.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setObjectPickerTipsVisibility(boolean visible) {
        // GONE removes the tips from layout entirely, so constraints to them collapse.
        binding.tips.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setScanGuideVisibility(boolean visible) {
        // Alpha is reset to fully opaque on every call, whatever the requested visibility, so a
        // view shown again does not keep an earlier lower alpha.
        binding.scanGuideBackground.setAlpha(1.0f);
        binding.scanGuide.setAlpha(1.0f);
        binding.scanGuideBackground.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.scanGuide.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void updateGuidelines(boolean landscape) {
        int topMargin, bottomMargin, leftMargin;
        if (mode != 0) {
            // When mode is not 0 this assumes the presenter has been set and is a
            // NotifierPresenter whose activity is an BelteTraActivity; otherwise the casts throw.
            BaseDrawingPresenter drawingPresenter = (NotifierPresenter) this.presenter;
            Rect previewSize = ((BelteTraActivity) drawingPresenter.activity).previewLayoutManager
                    .getPreviewRect(((CameraSettings) drawingPresenter.settings).getPreviewRatio());
            // The collapsed branch applies only to landscape with mode 2: top and left go to 0,
            // and the bottom guideline sits the preview height from the bottom. For example, a
            // preview rect 1440 pixels tall puts it 1440 pixels up.
            if(!landscape || mode != 2) {
                topMargin = getResources().getDimensionPixelSize(R.dimen.notifier_guideline_top_margin_flex);
                bottomMargin = getResources().getDimensionPixelSize(R.dimen.notifier_guideline_bottom_margin_flex);
                leftMargin = previewSize.left;
            } else {
                topMargin = 0;
                bottomMargin = previewSize.height();
                leftMargin = 0;
            }
        } else {
            topMargin = getResources().getDimensionPixelSize(R.dimen.notifier_guideline_top_margin);
            bottomMargin = getResources().getDimensionPixelSize(R.dimen.notifier_guideline_bottom_margin);
            leftMargin = 0;
        }
        // All three guidelines are written on every call, so no value survives from an earlier
        // mode.
        binding.leftGuideline.setGuidelineBegin(leftMargin);
        binding.topGuideline.setGuidelineBegin(topMargin);
        binding.bottomGuideline.setGuidelineEnd(bottomMargin);
    }

    public final void updateObjectPickerTips(boolean landscape) {
        ConstraintLayout.LayoutParams textLayoutParams = (ConstraintLayout.LayoutParams) binding.tipsText.getLayoutParams();
        if (SystemUtil.isPhoneLayout(getContext())) {
            // The text is anchored to the tips left guideline, and -1 leaves its right side
            // unconstrained, so the guideline margins alone set its horizontal place.
            textLayoutParams.leftToLeft = (R.id.object_picker_tips_left_guideline);
            textLayoutParams.rightToRight = (-1);
            float translationY = 0;
            textLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

            if (mode == 1) {
                binding.tipsLeftGuideline.setGuidelineBegin(
                        getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_left_guideline_margin_capture_view));
                binding.tipsBottomGuideline.setGuidelineEnd(
                        getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_bottom_guideline_margin_capture_view));
            } else if(mode == 2) {
                binding.tipsLeftGuideline.setGuidelineBegin(
                        getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_left_guideline_margin_flex));
                binding.tipsBottomGuideline.setGuidelineEnd(
                        getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_bottom_guideline_margin_flex));
            } else {
                // Only the default phone mode sets a bottom margin here; modes 1 and 2 keep the
                // margin the text already had.
                textLayoutParams.bottomMargin = (getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_margin_bottom));
                binding.tipsLeftGuideline.setGuidelineBegin(SystemUtil.isReverseLandscape(getContext()) ?
                        getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_right_guideline_margin) :
                        getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_left_guideline_margin));
                binding.tipsBottomGuideline.setGuidelineEnd(
                        getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_bottom_guideline_margin));
                // When isNotChina is false, the text moves down by half of one toolbar button plus
                // one gap. A 48-pixel button and 8-pixel gap give 28 pixels.
                if(!FeatureFlags.isNotChina) {
                    int verticalOffset = getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_button_size);
                    verticalOffset += getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_button_gap);
                    translationY += verticalOffset * 0.5f;
                }
            }
            // Layout params are reapplied because their fields were changed in place; translationY
            // is set on every call, so it returns to 0 when no shift applies.
            binding.tipsText.setLayoutParams(textLayoutParams);
            binding.tipsText.setTranslationY(translationY);
        } else {
            float translationX = 0;
            // In landscape the text moves left by one button size plus two gaps. A 48-pixel button
            // and 8-pixel gaps give -64.
            if (landscape) {
                textLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_margin_bottom_landscape);
                float horizontalOffset = getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_button_size);
                horizontalOffset += 2f * getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_button_gap);
                translationX -= horizontalOffset;
            } else {
                textLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_tips_margin_bottom);
            }
            if(!FeatureFlags.isNotChina) {
                int horizontalOffset = getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_button_size);
                horizontalOffset += getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_button_gap);
                translationX -= horizontalOffset * 0.5f;
            }
            // Right-to-left locales mirror the total shift, so -64 becomes +64.
            if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    == View.LAYOUT_DIRECTION_RTL) translationX = translationX * -1.0f;
            // 0 is the parent id, so both sides are constrained to the parent and the text is
            // centred before translationX is applied.
            textLayoutParams.leftToLeft = 0;
            textLayoutParams.rightToRight = 0;
            binding.tipsText.setLayoutParams(textLayoutParams);
            binding.tipsText.setTranslationX(translationX);
        }
    }
}
