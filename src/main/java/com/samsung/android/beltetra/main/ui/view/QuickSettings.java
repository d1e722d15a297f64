/*
 * Custom RelativeLayout that shows the camera's quick-settings row (ratio, discard, settings and,
 * on some devices, a cover-screen preview button) plus a second bar offering four preview ratios.
 * A presenter is attached through setPresenter, and onClick casts it to QuickSettingsPresenter and
 * works directly on its fields (settings, view, host, engine, uiHandler, context). Three fields
 * carry state between calls. orientation is written by applyTopMargin and read by applyPhoneLayout
 * and applyButtonSize. ratioType is written by setRatioImage and read by updatePreviewRatioIcon.
 * alpha is written by setSlideOffset and read by setRatioImage. setRatioMenuState switches which
 * of the two bars is visible, and the layout methods adjust margins and sizes for phone, tablet
 * and foldable layouts.
 */
package com.samsung.android.beltetra.main.ui.view;

import util.LuminanceUtils;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.presenter.BasePresenter;
import app.ui.contract.QuickSettingsComponent;
import app.ui.QuickSettingsView;

import app.ui.listeners.ViewLayoutChangeListener;

import app.ar.engine.CommonEngine;


import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.setting.CameraSettingActivity;
import com.samsung.android.sdk.SemCompat;

import app.ar.drawing.DialogType;
import app.ar.drawing.DrawingHost;

import app.camera.util.SystemUtil;

import animation.AnimationInterpolator;

import util.ViewAnimUtil;
import app.util.ViewAlphaUtils;
import camera.feature.FeatureFlags;

import app.support.CommonUtils;

import app.presenter.EventType;
import app.presenter.QuickSettingsPresenter;

import app.settings.ui.CameraSettings;


public class QuickSettings extends RelativeLayout implements QuickSettingsView, View.OnClickListener {
    /**
     * Plain 0, used in several roles: main-bar state in setRatioMenuState, the "no orientation
     * yet" value that orientation is compared against (Configuration.ORIENTATION_UNDEFINED is also
     * 0), a zero width or margin in the layout methods, and the "5:4" index in
     * updatePreviewRatioIcon.
     */
    public static final int DEFAULT_STATE = 0;
    /**
     * The four ratio animations are built once in the constructor from the sub-item size and are
     * replayed on the ratio buttons each time the ratio bar opens.
     */
    public AnimationSet innerAnimation;
    public AnimationSet innerReverseAnimation;
    public ConstraintLayout container;
    public ImageButton coverScreenButton;
    public ImageButton discardButton;
    public ImageView newBadge;
    public ImageButton ratio16v9Button;
    public ImageButton ratio1v1Button;
    public ImageButton ratio4v3Button;
    public ImageButton ratioFullButton;
    public ImageButton ratioButton;
    /**
     * Preview ratio code as decoded by updatePreviewRatioIcon: 0 is 4:3, 1 is 16:9, 2 is 1:1 and 3
     * is full. It stays 0 until setRatioImage stores a value, and any other value makes
     * updatePreviewRatioIcon throw.
     */
    public int ratioType;
    public View subRatioSettingBar;
    public QuickSettingsComponent presenter;
    /**
     * Stays ORIENTATION_UNDEFINED until applyTopMargin stores a value. Any other value switches
     * applyPhoneLayout and applyButtonSize to the "_flex" dimensions.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;
    public ConstraintLayout settingLayout;
    public ImageButton settingButton;
    /**
     * Private copy of the rectangle passed to onBoundsChanged, so the caller may reuse its own
     * Rect. updateCoverScreenIcon samples luminance within it.
     */
    public final Rect bounds = new Rect();
    public AnimationSet outerAnimation;
    public AnimationSet outerReverseAnimation;
    /**
     * Not an alpha value but a 0/1 flag. setSlideOffset writes it, and setRatioImage reads it to
     * pick portrait (0) or landscape (1) icons outside phone layout.
     */
    public int alpha;

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Narrows the generic presenter. Passing a presenter that is not a QuickSettingsComponent
        // throws ClassCastException.
        setPresenter((QuickSettingsComponent) presenter);
    }

    public void setPresenter(QuickSettingsComponent quickSettingsComponent) {
        this.presenter = quickSettingsComponent;
    }

    public QuickSettings(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int i;
        // Tablets inflate their own layout into this view. Both layouts must provide every id
        // looked up below except the cover-screen button, which is null-checked.
        if (FeatureFlags.isTablet) {
            i = R.layout.quick_settings_layout_tablet;
        } else {
            i = R.layout.quick_settings_layout;
        }
        inflate(context, i, this);

        this.container = findViewById(R.id.quick_settings_main);

        this.ratioButton = findViewById(R.id.button_ratio);
        SemCompat.setHoverPopupType(this.ratioButton, 0);
        ViewAnimUtil.setHoverText(this.ratioButton, getResources().getString(R.string.actionbar_ratio));
        this.ratioButton.setOnClickListener(this);
        // The main ratio button stays only on devices flagged as fold or flip. On others it is
        // removed from layout, though it is still wired and later methods still set its icon.
        if (!FeatureFlags.isFoldOrFlipDevice) {
            this.ratioButton.setVisibility(GONE);
        }
        this.discardButton = findViewById(R.id.button_discard);
        SemCompat.setHoverPopupType(this.discardButton, 0);
        ViewAnimUtil.setHoverText(this.discardButton, this.discardButton.getContentDescription());
        this.discardButton.setOnClickListener(this);
        this.settingLayout = findViewById(R.id.button_setting_layout);
        this.settingButton = findViewById(R.id.button_setting);
        SemCompat.setHoverPopupType(this.settingButton, 0);
        ViewAnimUtil.setHoverText(this.settingButton, this.settingButton.getContentDescription());
        this.settingButton.setOnClickListener(this);
        this.newBadge = findViewById(R.id.button_setting_new_badge);
        // The cover-screen button is looked up only when the subscreen feature exists and the lid
        // is closed. Otherwise the field stays null, and every later use of it checks for null
        // first.
        if (FeatureFlags.HAS_SUBSCREEN_FEATURE && SystemUtil.isLidClosed(context)) {
            this.coverScreenButton = findViewById(R.id.button_cover_screen_preview);
            if (this.coverScreenButton != null) {
                SemCompat.setHoverPopupType(this.coverScreenButton, 0);
                ViewAnimUtil.setHoverText(this.coverScreenButton, this.coverScreenButton.getContentDescription());
                this.coverScreenButton.addOnLayoutChangeListener(new ViewLayoutChangeListener(4, this));
                this.coverScreenButton.setOnClickListener(this);
            }
        }
        this.subRatioSettingBar = findViewById(R.id.ratio_settings_bar);

        this.ratio1v1Button = findViewById(R.id.button_ratio_1v1);
        this.ratio1v1Button.setOnClickListener(this);
        SemCompat.setHoverPopupType(this.ratio1v1Button, 0);
        this.ratio4v3Button = findViewById(R.id.button_ratio_4v3);
        this.ratio4v3Button.setOnClickListener(this);
        SemCompat.setHoverPopupType(this.ratio4v3Button, 0);
        // The 4:3 choice is hidden from the start, yet it keeps its listener, its icons and its
        // slide animation like the other three.
        this.ratio4v3Button.setVisibility(GONE);
        this.ratio16v9Button = findViewById(R.id.button_ratio_16v9);
        this.ratio16v9Button.setOnClickListener(this);
        SemCompat.setHoverPopupType(this.ratio16v9Button, 0);
        this.ratioFullButton = findViewById(R.id.button_ratio_full);
        this.ratioFullButton.setOnClickListener(this);
        SemCompat.setHoverPopupType(this.ratioFullButton, 0);
        ViewAnimUtil.setHoverText(this.ratio1v1Button, getResources().getString(R.string.actionbar_ratio));
        ViewAnimUtil.setHoverText(this.ratio4v3Button, getResources().getString(R.string.actionbar_ratio));
        ViewAnimUtil.setHoverText(this.ratio16v9Button, getResources().getString(R.string.actionbar_ratio));
        ViewAnimUtil.setHoverText(this.ratioFullButton, getResources().getString(R.string.actionbar_ratio));

        // One step between sub-items is the item size plus the gap. For example, 40 px plus 8 px
        // gives 48, so the offsets are 72 (outer) and 24 (inner) and their negatives. The int
        // casts truncate, so 48.5 × 1.5 = 72.75 becomes 72.
        float itemSize = getResources().getDimension(R.dimen.quick_settings_sub_item_size) + getResources().getDimension(R.dimen.quick_settings_sub_item_interval);
        this.outerAnimation = createRatioAnimation((float) ((int) (itemSize * 1.5f)));
        this.innerAnimation = createRatioAnimation((float) ((int) (itemSize * 0.5f)));
        this.innerReverseAnimation = createRatioAnimation((float) (-((int) (itemSize * 0.5f))));
        this.outerReverseAnimation = createRatioAnimation((float) (-((int) (itemSize * 1.5f))));

        // Sets the sub-bar icons for the current configuration. Because ratioType is still 0 here,
        // the main ratio button starts with the 4:3 icon until setRatioImage runs.
        updateRatioIcons(getResources().getConfiguration().orientation);
    }

    @Override
    public final void onBoundsChanged(Rect bounds) {
        this.bounds.set(bounds);

        // Recomputed on every bounds change because the background behind the button, and with it
        // the light or dark choice, can change.
        updateCoverScreenIcon();
    }

    @Override
    public final void applyOrientation(int orientation) {
        // Does nothing outside phone layout. There, the tablet flag picks the tablet or phone
        // margins before the sub-bar icons are refreshed for the new orientation.
        if (SystemUtil.isPhoneLayout(getContext())) {
            if (FeatureFlags.isTablet) {
                applyTabletLayout();
            } else {
                applyPhoneLayout();
            }
            updateRatioIcons(orientation);
        }
    }

    @Override
    public final void setMenuSide(int menuSide) {
        if (FeatureFlags.isTablet) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
            if (menuSide == 3 /* left */) {
                // RTL mirrors the order of the children so the row grows away from the left
                // guideline. -1 is ConstraintLayout's UNSET, which clears the opposite constraint
                // so only one side anchors the view.
                setLayoutDirection(LAYOUT_DIRECTION_RTL);
                layoutParams.startToStart = R.id.base_menu_left_guideline;
                layoutParams.endToEnd = -1;
            } else {
                setLayoutDirection(LAYOUT_DIRECTION_LTR);
                layoutParams.startToStart = -1;
                layoutParams.endToEnd = R.id.base_menu_right_guideline;
            }
            // Reassigning the params is what triggers a new layout pass; editing the object alone
            // would not.
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Makes the given view square. It uses the "_flex" size whenever applyTopMargin has stored an
     * orientation, and the regular size otherwise.
     */
    public final void applyButtonSize(View button) {
        Resources resources;
        int viewDimension;
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        if (this.orientation != Configuration.ORIENTATION_UNDEFINED) {
            resources = getResources();
            viewDimension = R.dimen.quick_settings_button_size_flex;
        } else {
            resources = getResources();
            viewDimension = R.dimen.quick_settings_button_size;
        }
        int buttonSize = resources.getDimensionPixelSize(viewDimension);
        layoutParams.height = buttonSize;
        layoutParams.width = buttonSize;
        button.setLayoutParams(layoutParams);
    }

    public final void announceForAccessibility(String announceText) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Sending only while accessibility is enabled matters because
        // AccessibilityManager.sendAccessibilityEvent throws IllegalStateException when it is
        // disabled.
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = new AccessibilityEvent();
            event.getText().clear();
            event.getText().add(announceText);
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(getContext().getPackageName());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Builds an entrance animation that slides a button from invisibleShapeSize pixels away back
     * to its rest position over 250 ms and fades it in over 100 ms. The slide runs along the y
     * axis on tablets and along the x axis otherwise. AnimationSet(false) lets each child keep its
     * own interpolator.
     */
    public final AnimationSet createRatioAnimation(float invisibleShapeSize) {
        float visibleShapeSize = getResources().getDimension(R.dimen.quick_settings_sub_item_size);
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation;
        if (FeatureFlags.isTablet) {
            translateAnimation = new TranslateAnimation(0.0f, 0.0f, invisibleShapeSize, 0.0f);
        } else {
            translateAnimation = new TranslateAnimation(invisibleShapeSize, 0.0f, 0.0f, 0.0f);
        }
        // This TranslateAnimation constructor takes absolute pixel deltas, so the sizes passed
        // here do not change the distance moved.
        translateAnimation.initialize((int) visibleShapeSize, (int) visibleShapeSize, (int) visibleShapeSize, (int) visibleShapeSize);
        translateAnimation.setDuration(250);
        translateAnimation.setInterpolator(new PathInterpolator(0.25f, 0.0f, 0.25f, 1.0f));
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new AnimationInterpolator(0));
        animationSet.addAnimation(alphaAnimation);
        // Fill before and fill after keep the button at its start offset and transparent before
        // the set begins, and in place afterwards.
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        return animationSet;
    }

    @Override
    public final void setSlideOffset(float slideOffset) {
        // Any offset other than exactly 0.0 stores 1, and 0.0 stores 0. setRatioImage treats only
        // a nonzero value as landscape.
        this.alpha = slideOffset == 0.0f ? 0 : 1;
        // Outside phone layout, slideOffset is used directly as the opacity of the ratio, discard,
        // setting and sub-ratio views. The cover-screen button and the badge are not faded. Offset
        // 0 selects portrait icons and any other offset selects landscape icons.
        if (!SystemUtil.isPhoneLayout(getContext())) {
            ViewAnimUtil.setViewAlpha(this.ratioButton, slideOffset);
            ViewAnimUtil.setViewAlpha(this.discardButton, slideOffset);
            ViewAnimUtil.setViewAlpha(this.settingLayout, slideOffset);
            ViewAnimUtil.setViewAlpha(this.ratio1v1Button, slideOffset);
            ViewAnimUtil.setViewAlpha(this.ratio4v3Button, slideOffset);
            ViewAnimUtil.setViewAlpha(this.ratio16v9Button, slideOffset);
            ViewAnimUtil.setViewAlpha(this.ratioFullButton, slideOffset);
            updateRatioIcons(slideOffset == 0.0f ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    public final void updateBarVisibility(boolean visible) {
        // Always collapses the ratio bar. The main row is shown only when asked to and only if it
        // is INVISIBLE; a GONE container is left as it is.
        if (this.subRatioSettingBar.getVisibility() == VISIBLE) {
            this.subRatioSettingBar.setVisibility(INVISIBLE);
        }
        if (visible && this.container.getVisibility() == INVISIBLE) {
            this.container.setVisibility(VISIBLE);
        }
    }

    public final void updateCoverScreenIcon() {
        if (this.coverScreenButton != null) {
            // LuminanceUtils judges the background under the button within bounds. A bright
            // background gets the light selector and anything else gets the dark one.
            if (LuminanceUtils.isBrightBackground(this.coverScreenButton, this.bounds)) {
                this.coverScreenButton.setImageResource(R.drawable.cover_screen_preview_button_selector_light);
            } else {
                this.coverScreenButton.setImageResource(R.drawable.cover_screen_preview_button_selector_dark);
            }
        }
    }

    /**
     * Sets this view's width, the container's margins and height, the ratio bar's top margin and
     * the button sizes. If orientation is undefined, the regular dimensions and width 0 are used.
     * In landscape with orientation PORTRAIT, the width is the bottom-panel width with regular
     * height and zero top margin. In landscape with another orientation, the flex height and top
     * are kept and side margins drop to 0. When not in landscape, the flex values are used with
     * width 0.
     */
    public final void applyPhoneLayout() {
        int topGap;
        ConstraintLayout.LayoutParams quickSettingParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
        RelativeLayout.LayoutParams ratioBarLayoutParams = (RelativeLayout.LayoutParams) this.subRatioSettingBar.getLayoutParams();
        if (this.orientation != DEFAULT_STATE) {
            mainLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_top_margin_flex);
            mainLayoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_button_start_margin_flex);
            mainLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_button_end_margin_flex);
            mainLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.quick_settings_height_flex);
            if (SystemUtil.isLandscape(getContext())) {
                quickSettingParams.width = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_width);
                if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mainLayoutParams.topMargin = DEFAULT_STATE;
                    mainLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.quick_settings_height);
                } else {
                    mainLayoutParams.leftMargin = DEFAULT_STATE;
                    mainLayoutParams.rightMargin = DEFAULT_STATE;
                }
            } else {
                // A width of 0 in ConstraintLayout means "match constraints", so the width comes
                // from the view's constraints.
                quickSettingParams.width = DEFAULT_STATE;
            }
        } else {
            topGap = getResources().getDimensionPixelOffset(R.dimen.quick_settings_button_start_margin);
            quickSettingParams.width = DEFAULT_STATE;
            mainLayoutParams.topMargin = DEFAULT_STATE;
            mainLayoutParams.leftMargin = topGap;
            mainLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_button_end_margin);
            mainLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.quick_settings_height);
        }
        setLayoutParams(quickSettingParams);
        this.container.setLayoutParams(mainLayoutParams);
        // Copying the container's top margin keeps the ratio bar on the same row as the main
        // buttons, so the two can replace each other in setRatioMenuState.
        ratioBarLayoutParams.topMargin = mainLayoutParams.topMargin;
        this.subRatioSettingBar.setLayoutParams(ratioBarLayoutParams);
        // Button sizes are applied after the margins because applyButtonSize reads the same
        // orientation field that picked them.
        applyButtonSize(this.settingLayout);
        applyButtonSize(this.ratioButton);
        applyButtonSize(this.discardButton);
        if (this.coverScreenButton != null) {
            applyButtonSize(this.coverScreenButton);
        }
    }

    public final void applyTabletLayout() {
        ConstraintLayout.LayoutParams layoutparams = (ConstraintLayout.LayoutParams) getLayoutParams();
        // Clears the top constraint and pins the bottom to the parent (id 0 is ConstraintLayout's
        // parent id), so the row sits above the bottom margin with equal side margins.
        layoutparams.topToTop = -1;
        layoutparams.bottomToBottom = 0;
        layoutparams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_bottom_margin);

        layoutparams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_end_margin);
        layoutparams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_end_margin);
        setLayoutParams(layoutparams);
    }

    @Override
    public final void applyTopMargin(int orientation) {
        // Stored before branching, because applyPhoneLayout reads this field to choose its
        // dimensions.
        this.orientation = orientation;
        // On Foldable2 devices the whole phone layout is recomputed. Elsewhere only the two top
        // margins move: flex for a known orientation and 0 for undefined.
        if (FeatureFlags.isFoldable2) {
            applyPhoneLayout();
            return;
        }
        MarginLayoutParams quickSettingsMarginLayoutParams = (MarginLayoutParams) this.container.getLayoutParams();
        MarginLayoutParams quickSettingsBarMarginLayoutParams = (MarginLayoutParams) this.subRatioSettingBar.getLayoutParams();
        if (orientation != DEFAULT_STATE) {
            quickSettingsMarginLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_top_margin_flex);
            quickSettingsBarMarginLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_top_margin_flex);
        } else {
            quickSettingsMarginLayoutParams.topMargin = DEFAULT_STATE;
            quickSettingsBarMarginLayoutParams.topMargin = DEFAULT_STATE;
        }
        this.container.setLayoutParams(quickSettingsMarginLayoutParams);
        this.subRatioSettingBar.setLayoutParams(quickSettingsBarMarginLayoutParams);
    }

    public final void updateRatioIcons(int orientation) {
        StringBuilder sb;
        String ratioFullDesc;
        // Only ORIENTATION_PORTRAIT gets portrait icons. Landscape, undefined or any other value
        // gets the "_l" landscape set.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.ratio1v1Button.setImageResource(R.drawable.ratio_1v1_selector);
            this.ratio1v1Button.setContentDescription(getResources().getString(R.string.actionbar_ratio) + ", " + getResources().getString(R.string.Resolution_Ratio_1_1));
            this.ratio4v3Button.setImageResource(R.drawable.ratio_3v4_selector);
            this.ratio4v3Button.setContentDescription(getResources().getString(R.string.actionbar_ratio) + ", " + getResources().getString(R.string.Resolution_Ratio_3_4));
            this.ratio16v9Button.setImageResource(R.drawable.ratio_9v16_selector);
            this.ratio16v9Button.setContentDescription(getResources().getString(R.string.actionbar_ratio) + ", " + getResources().getString(R.string.Resolution_Ratio_9_16));
        } else {
            this.ratio1v1Button.setImageResource(R.drawable.ratio_1v1_l_selector);
            this.ratio1v1Button.setContentDescription(getResources().getString(R.string.actionbar_ratio) + ", " + getResources().getString(R.string.Resolution_Ratio_1_1));
            this.ratio4v3Button.setImageResource(R.drawable.ratio_4v3_l_selector);
            this.ratio4v3Button.setContentDescription(getResources().getString(R.string.actionbar_ratio) + ", " + getResources().getString(R.string.Resolution_Ratio_4_3));
            this.ratio16v9Button.setImageResource(R.drawable.ratio_16v9_l_selector);
            this.ratio16v9Button.setContentDescription(getResources().getString(R.string.actionbar_ratio) + ", " + getResources().getString(R.string.Resolution_Ratio_16_9));
        }
        // The full-ratio icon takes a specific ratio only when FeatureFlags.fullPreviewRatioIcon
        // equals one of five strings and SystemUtil.isDexEnabled is true; otherwise it falls back
        // to the generic full icon. For example, "6:5" with the check true in landscape gives
        // ratio_6v5_l_selector.
        this.ratioFullButton.setImageResource(FeatureFlags.fullPreviewRatioIcon.equals("22:9") && SystemUtil.isDexEnabled(getContext()) ? orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.ratio_9v22_selector : R.drawable.ratio_22v9_l_selector : FeatureFlags.fullPreviewRatioIcon.equals("5:4") && SystemUtil.isDexEnabled(getContext()) ? orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.ratio_4v5_selector : R.drawable.ratio_5v4_l_selector : FeatureFlags.fullPreviewRatioIcon.equals("6:5") && SystemUtil.isDexEnabled(getContext()) ? orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.ratio_5v6_selector : R.drawable.ratio_6v5_l_selector : FeatureFlags.fullPreviewRatioIcon.equals("7:6") && SystemUtil.isDexEnabled(getContext()) ? orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.ratio_6v7_selector : R.drawable.ratio_7v6_l_selector : FeatureFlags.fullPreviewRatioIcon.equals("10:9") && SystemUtil.isDexEnabled(getContext()) ? orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.ratio_9v10_selector : R.drawable.ratio_10v9_l_selector : orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.ratio_full_selector : R.drawable.ratio_full_l_selector);
        ImageButton imageButton = this.ratioFullButton;
        sb = new StringBuilder();
        sb.append(getResources().getString(R.string.actionbar_ratio));
        sb.append(", ");
        // This chain mirrors the icon chain above, so the spoken label always matches the drawn
        // icon. The generic "full" label is used for both orientations.
        if (FeatureFlags.fullPreviewRatioIcon.equals("22:9") && SystemUtil.isDexEnabled(getContext())) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_9_22);
            } else {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_22_9);
            }
        } else if (FeatureFlags.fullPreviewRatioIcon.equals("5:4") && SystemUtil.isDexEnabled(getContext())) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_4_5);
            } else {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_5_4);
            }
        } else if (FeatureFlags.fullPreviewRatioIcon.equals("6:5") && SystemUtil.isDexEnabled(getContext())) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_5_6);
            } else {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_6_5);
            }
        } else if (FeatureFlags.fullPreviewRatioIcon.equals("7:6") && SystemUtil.isDexEnabled(getContext())) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_6_7);
            } else {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_7_6);
            }
        } else if (FeatureFlags.fullPreviewRatioIcon.equals("10:9") && SystemUtil.isDexEnabled(getContext())) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_9_10);
            } else {
                ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_10_9);
            }
        } else {
            ratioFullDesc = getResources().getString(R.string.Resolution_Ratio_full);
        }
        sb.append(ratioFullDesc);
        imageButton.setContentDescription(sb.toString());
        // The main button is refreshed last, so it uses the same orientation as the sub-bar.
        updatePreviewRatioIcon(orientation);
    }

    /**
     * Maps the stored ratioType plus the orientation to the main ratio button's icon and a "ratio,
     * X" description. For example, ratioType 1 in landscape gives ratio_16v9_l with the 16:9
     * string.
     */
    public final void updatePreviewRatioIcon(int orientation) {
        int resourceId;
        int stringResId;
        switch (this.ratioType) {
            case 0:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resourceId = R.drawable.ratio_3v4;
                } else {
                    resourceId = R.drawable.ratio_4v3_l;
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    stringResId = R.string.Resolution_Ratio_3_4;
                } else {
                    stringResId = R.string.Resolution_Ratio_4_3;
                }
                break;
            case 1:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resourceId = R.drawable.ratio_9v16;
                } else {
                    resourceId = R.drawable.ratio_16v9_l;
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    stringResId = R.string.Resolution_Ratio_9_16;
                } else {
                    stringResId = R.string.Resolution_Ratio_16_9;
                }
                break;
            case 2:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    resourceId = R.drawable.ratio_1v1;
                } else {
                    resourceId = R.drawable.ratio_1v1_l;
                }
                stringResId = R.string.Resolution_Ratio_1_1;
                break;
            case 3:
                if (SystemUtil.isDexEnabled(getContext())) {
                    int i;
                    // The string switch turns the flag into an index for the switch below. A
                    // string outside these five gives -1, and a null flag would throw
                    // NullPointerException, since a string switch calls hashCode.
                    switch (FeatureFlags.fullPreviewRatioIcon) {
                        case "5:4":
                            i = 0;
                            break;
                        case "6:5":
                            i = 1;
                            break;
                        case "7:6":
                            i = 2;
                            break;
                        case "10:9":
                            i = 3;
                            break;
                        case "22:9":
                            i = 4;
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    switch (i) {
                        case DEFAULT_STATE:
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                resourceId = R.drawable.ratio_4v5;
                            } else {
                                resourceId = R.drawable.ratio_5v4_l;
                            }
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                stringResId = R.string.Resolution_Ratio_4_5;
                                break;
                            } else {
                                stringResId = R.string.Resolution_Ratio_5_4;
                                break;
                            }
                        case 1:
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                resourceId = R.drawable.ratio_5v6;
                            } else {
                                resourceId = R.drawable.ratio_6v5_l;
                            }
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                stringResId = R.string.Resolution_Ratio_5_6;
                                break;
                            } else {
                                stringResId = R.string.Resolution_Ratio_6_5;
                                break;
                            }
                        case 2:
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                resourceId = R.drawable.ratio_6v7;
                            } else {
                                resourceId = R.drawable.ratio_7v6_l;
                            }
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                stringResId = R.string.Resolution_Ratio_6_7;
                                break;
                            } else {
                                stringResId = R.string.Resolution_Ratio_7_6;
                                break;
                            }
                        case 3:
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                resourceId = R.drawable.ratio_9v10;
                            } else {
                                resourceId = R.drawable.ratio_10v9_l;
                            }
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                stringResId = R.string.Resolution_Ratio_9_10;
                                break;
                            } else {
                                stringResId = R.string.Resolution_Ratio_10_9;
                                break;
                            }
                        case 4:
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                resourceId = R.drawable.ratio_9v22;
                            } else {
                                resourceId = R.drawable.ratio_22v9_l;
                            }
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                stringResId = R.string.Resolution_Ratio_9_22;
                                break;
                            } else {
                                stringResId = R.string.Resolution_Ratio_22_9;
                                break;
                            }
                        // An unmatched flag string falls back to the generic full icon and label,
                        // the same as when isDexEnabled is false.
                        default:
                            stringResId = R.string.Resolution_Ratio_full;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                resourceId = R.drawable.ratio_full;
                                break;
                            }
                            resourceId = R.drawable.ratio_full_l;
                            break;
                    }
                } else {
                    stringResId = R.string.Resolution_Ratio_full;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        resourceId = R.drawable.ratio_full;
                        break;
                    }
                    resourceId = R.drawable.ratio_full_l;
                }
                break;
            default:
                // Thrown before any view is touched, so the button keeps its previous icon.
                throw new IllegalArgumentException("Not supported preview ratio : " + this.ratioType);
        }
        this.ratioButton.setImageResource(resourceId);
        String ratioButtonContentDescription = getResources().getString(R.string.actionbar_ratio) + ", " + getResources().getString(stringResId);
        this.ratioButton.setContentDescription(ratioButtonContentDescription);
    }

    public final void setRatioMenuState(int state) {
        // Both bars are hidden first so that exactly one of them ends visible. State 0 shows the
        // main row, 1 shows the ratio bar, and any other value leaves both hidden.
        this.container.setVisibility(INVISIBLE);
        this.subRatioSettingBar.setVisibility(INVISIBLE);
        switch (state) {
            case DEFAULT_STATE:
                this.container.setVisibility(VISIBLE);
                return;
            case 1:
                this.subRatioSettingBar.setVisibility(VISIBLE);
                return;
            default:
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // applyTabletLayout casts getLayoutParams to ConstraintLayout.LayoutParams, so this view
        // must sit directly in a ConstraintLayout.
        if (FeatureFlags.isTablet) {
            applyTabletLayout();
        }
    }

    @Override
    public final void onClick(View v) {
        QuickSettings qs;
        switch (v.getId()) {
            case R.id.button_cover_screen_preview:
                QuickSettingsPresenter quickSettingsPresenter = (QuickSettingsPresenter) this.presenter;
                CameraSettings cameraSettings = (CameraSettings) quickSettingsPresenter.settings;
                // Toggles the stored presentation. For example, 1 becomes mode 0 (the button is
                // deselected and "off" is announced), and any other value becomes mode 1.
                int mode = cameraSettings.subScreenPresentation == 1 ? 0 : 1;

                QuickSettingsView view = (QuickSettingsView) quickSettingsPresenter.view;
                // Updated through the presenter's view reference rather than this, then cast back
                // to QuickSettings for the announcement.
                view.setCoverScreenButtonSelected(mode != 0);

                final Context context = quickSettingsPresenter.context;
                if (SystemUtil.isTalkBackEnabled(context) || SystemUtil.isAccessibilityEnabled(context)) {
                    final DrawingHost host = quickSettingsPresenter.host;
                    if (mode != 0) {
                        String announceText = context.getString(R.string.actionbar_cover_screen_preview) + " " + ((BelteTraActivity) host).getApplicationContext().getString(R.string.toast_on);
                        ((QuickSettings) view).announceForAccessibility(announceText);
                    } else {
                        String announceText = context.getString(R.string.actionbar_cover_screen_preview) + " " + ((BelteTraActivity) host).getApplicationContext().getString(R.string.toast_off);
                        ((QuickSettings) view).announceForAccessibility(announceText);
                    }
                }

                // The new mode is saved only after the UI and the announcement, and the log
                // records the value read back from the settings after saving.
                cameraSettings.setSubScreenPresentationSetting(mode);
                CommonUtils.postEvent(EventType.EVENT_COVER_SCREEN_BUTTON_CLICKED);
                ViewAlphaUtils.logEvent("9099", String.valueOf(cameraSettings.subScreenPresentation));
                break;
            case R.id.button_discard:
                QuickSettingsPresenter quickSettingsPresenter2 = (QuickSettingsPresenter) this.presenter;
                ViewAlphaUtils.logScreen("0031");
                ((BelteTraActivity) quickSettingsPresenter2.host).showCameraDialog(DialogType.DISCARD_DOODLE_DLG, null, null);
                break;
            case R.id.button_ratio:
                // The ratio bar opens and the animations below run in both branches. The
                // recording-state check only decides whether the logging and the timer happen.
                setRatioMenuState(1);
                qs = this;
                QuickSettingsPresenter ratioPresenter = (QuickSettingsPresenter) qs.presenter;
                // Only recordingManager.state == 1 is treated as "not recording". Any other state
                // logs and skips the timer.
                if (((CommonEngine) ratioPresenter.engine).recordingManager.state != 1) {
                    Log.d("QuickSettingsPresenter", "handleSettingRatioButtonClicked : recording, Return");
                } else {
                    ViewAlphaUtils.logScreen("0034");
                    Handler handler = ratioPresenter.uiHandler;
                    // Clearing message 1 before sending it again means a repeated tap restarts the
                    // 3000 ms delay instead of queuing a second message.
                    handler.removeMessages(1);
                    Context ratioContext = ratioPresenter.context;
                    // Auto-hide the ratio bar only when no accessibility service is reading the screen
                    if (!SystemUtil.isTalkBackEnabled(ratioContext) && !SystemUtil.isAccessibilityEnabled(ratioContext)) {
                        handler.sendEmptyMessageDelayed(1, 3000L);
                    }
                }
                // The whole view fades in over 100 ms while each sub-button slides in from its own
                // offset. With a 48 px step, 1:1 starts at -24, 4:3 at 72, 16:9 at 24 and full at
                // -72.
                qs.startAnimation(ViewAnimUtil.createAlphaAnimation(100, 0.0f, 1.0f));
                qs.ratio1v1Button.startAnimation(qs.innerReverseAnimation);
                qs.ratio4v3Button.startAnimation(qs.outerAnimation);
                qs.ratio16v9Button.startAnimation(qs.innerAnimation);
                qs.ratioFullButton.startAnimation(qs.outerReverseAnimation);
                break;
            case R.id.button_ratio_16v9:
                qs = this;
                ((QuickSettingsPresenter) qs.presenter).handleSubRatioButtonClicked(1);
                setRatioMenuState(0);
                break;
            case R.id.button_ratio_1v1:
                qs = this;
                QuickSettingsPresenter presenter = (QuickSettingsPresenter) qs.presenter;
                presenter.handleSubRatioButtonClicked(2);
                setRatioMenuState(0);
                break;
            case R.id.button_ratio_4v3:
                qs = this;
                ((QuickSettingsPresenter) qs.presenter).handleSubRatioButtonClicked(0);
                setRatioMenuState(0);
                break;
            case R.id.button_ratio_full:
                qs = this;
                ((QuickSettingsPresenter) qs.presenter).handleSubRatioButtonClicked(3);
                setRatioMenuState(0);
                break;
            case R.id.button_setting:
                QuickSettingsPresenter quickSettingsPresenter3 = (QuickSettingsPresenter) this.presenter;
                ViewAlphaUtils.logScreen("0030");
                BelteTraActivity activity = (BelteTraActivity) quickSettingsPresenter3.host;
                // The guards run in order: capture in progress, activity finishing, a launch
                // already pending, and finally recording state 1 as the only state that proceeds.
                if (activity.isCaptureInProgress()) {
                    Log.d("QuickSettingsPresenter", "handleSettingRatioButtonClicked : capturing, Return");
                } else if (activity.isFinishing()) {
                    Log.d("QuickSettingsPresenter", "handleSettingRatioButtonClicked : finishing, Return");
                } else if (activity.pendingStop) {
                    Log.d("QuickSettingsPresenter", "handleSettingRatioButtonClicked : already launching, Return");
                } else if (((CommonEngine) quickSettingsPresenter3.engine).recordingManager.state == 1) {
                    Intent intent = new Intent(activity.getApplicationContext(), CameraSettingActivity.class);
                    Bundle bundle = new Bundle();
                    CameraSettings cameraSettings2 = activity.cameraSettings;
                    // CameraSettings is passed as a Parcelable under "setting", inside a Bundle
                    // stored as the "camera-parcel" extra. Request code 2000 identifies the result
                    // when it comes back to the activity.
                    bundle.putParcelable("setting", cameraSettings2);
                    intent.putExtra("camera-parcel", bundle);
                    try {
                        activity.startActivityForResult(intent, 2000);
                    } catch (ActivityNotFoundException e) {
                        Log.e("BelteTraActivity", "CameraSettingActivity not found");
                        // A failed launch leaves pendingStop false, so a later tap can try again.
                        break;
                    }
                    // Set only after a successful start, so further taps are ignored until the
                    // activity clears it.
                    activity.pendingStop = true;
                } else {
                    Log.d("QuickSettingsPresenter", "handleSettingRatioButtonClicked : recording, Return");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setCoverScreenButtonVisible(boolean visible) {
        if (this.coverScreenButton != null) {
            // GONE rather than INVISIBLE, so the hidden button also gives up its space in the row.
            this.coverScreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCoverScreenButtonSelected(boolean selected) {
        if (this.coverScreenButton != null) {
            this.coverScreenButton.setSelected(selected);
        }
    }

    @Override
    public void setDiscardButtonEnabled(boolean enable) {
        this.discardButton.setEnabled(enable);
        // A disabled discard button is drawn at 40% opacity as well as ignoring taps.
        this.discardButton.setAlpha(enable ? 1.0f : 0.4f);
    }

    @Override
    public void setNewBadgeVisibility(boolean visible) {
        this.newBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRatioImage(int ratioType) {
        // Exactly the sub-button whose code matches is marked selected: 3 full, 2 1:1, 0 4:3, 1
        // 16:9.
        this.ratioFullButton.setSelected(ratioType == 3);
        this.ratio1v1Button.setSelected(ratioType == 2);
        this.ratio4v3Button.setSelected(ratioType == 0);
        this.ratio16v9Button.setSelected(ratioType == 1);
        // Stored before updatePreviewRatioIcon, which reads this field instead of taking the type
        // as an argument.
        this.ratioType = ratioType;

        // Phone layout uses the real configuration orientation. Otherwise the flag from
        // setSlideOffset decides, with 0 giving portrait and 1 giving landscape.
        int orientation = SystemUtil.isPhoneLayout(getContext()) ?
                getResources().getConfiguration().orientation : this.alpha != 0 ?
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        updatePreviewRatioIcon(orientation);
    }
}
