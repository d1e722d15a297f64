/*
 * Hosts the pen settings panel: it inflates the layout, wires the pen type, color and stamp lists
 * to their adapters and decorations, and holds a PenDrawerBase built by the DrawerModeMap factory
 * for the detected DeviceFormFactor. Layout mode changes, configuration changes and some drag
 * states call refreshPenDrawer, which swaps the drawer only when the detected form factor differs.
 * They also set needsRefresh, so the next onLayout reapplies the drawer's menu layout and bounds.
 * The sound buttons' icons and visibility follow isShown, isPenSelected and animated. Their
 * background switches between light and dark by the luminance behind a given rect.
 */
package com.samsung.android.ardrawing.main.ui.view;

import util.LuminanceUtils;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.recyclerview.widget.PagerSnapHelper;

import contract.PenDrawerComponent;
import contract.PenDrawerContract;

import app.ui.listeners.SpacingItemDecoration;
import app.ui.listeners.PenDrawerTouchListener;
import app.ui.listeners.PenDrawerClickListener;
import app.ui.listeners.PenDrawerHolder;
import app.ui.listeners.PageIndicatorHolder;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.samsung.android.ardrawing.R;
import com.samsung.android.ardrawing.main.ui.view.util.ColorPageIndicatorView;

import app.ar.request.TaskWrapper;

import pen.drawer.DrawerModeMap;
import pen.drawer.PenDrawerBase;

import ui.layout.DeviceFormFactor;

import app.camera.util.SystemUtil;

import app.ui.list.ListItemHelper;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import app.capture.StampAdapter;
import app.capture.PenTypeAdapter;
import app.capture.PenColorAdapter2;

import app.grid.PageChangeListener;

import decoration.StampItemDecoration;

import app.databinding.PenSettingsBinding;

import camera.feature.FeatureFlags;


import util.ViewAnimUtil;
import app.ui.core.BaseView;

import java.util.Map;
import java.util.Objects;

public class PenDrawerView extends FrameLayout implements PenDrawerContract, BaseView {
    /**
     * Index given to the click listener shared by both sound buttons; the close button's listener
     * gets index 1 instead.
     */
    public static final int DEFAULT_INDEX = 0;
    public PenDrawerComponent presenter;
    /**
     * Scratch rect reused on each call; updateBackgroundFor copies the caller's rect into it
     * instead of keeping the caller's object.
     */
    public final Rect hitRect = new Rect();
    /**
     * Layout mode from setLayoutMode. It feeds DeviceFormFactor.detect and decides, for values 1
     * and 2, whether the menu background takes the active tint.
     */
    public int mode = 0;
    public boolean isPenSelected = false;
    public boolean isShown = false;
    public boolean animated = false;
    /**
     * Last fade started by animateDrawerAlpha, kept so a new fade can cancel the running one.
     */
    public ValueAnimator alphaAnimator = null;
    public final PenTypeAdapter penTypeAdapter;
    public final PenColorAdapter2 colorAdapter;
    public final StampAdapter stampAdapter;
    public final PenSettingsBinding binding;
    /**
     * Form factor the current drawer was built for; refreshPenDrawer compares a fresh detection
     * against it.
     */
    public DeviceFormFactor penMode;
    public PenDrawerBase drawer;
    /**
     * bounds is copied into offsetBounds on layout, then shifted by this view's left and top. For
     * example, bounds (100, 200, 300, 400) with the view at left 50, top 80 gives (50, 120, 250,
     * 320).
     */
    public final Rect bounds = new Rect(0, 0, 0, 0);
    public final Rect offsetBounds = new Rect(0, 0, 0, 0);
    /**
     * Set after construction and after mode, config and drag changes; onLayout clears it when it
     * applies the drawer layout.
     */
    public boolean needsRefresh;

    /**
     * Starts from the background's current alpha, not a fixed value, so an interrupted fade
     * continues without a jump. Cancelling the old animator first keeps two animators from writing
     * alpha at the same time.
     */
    public static void animateDrawerAlpha(final PenDrawerView view, final float targetAlpha) {
        float currentAlpha = view.binding.penMenuBackground.getAlpha();

        ValueAnimator animator = view.alphaAnimator;
        if (animator != null) {
            animator.cancel();
        }

        ValueAnimator newAnimator = ValueAnimator.ofFloat(currentAlpha, targetAlpha);
        newAnimator.setDuration(200L);
        newAnimator.addUpdateListener(new ListItemHelper(4, view));
        newAnimator.start();
        view.alphaAnimator = newAnimator;
    }

    @Override
    public final void updateBackgroundFor(Rect rect) {
        Rect r = this.hitRect;
        r.set(rect);
        PenSettingsBinding viewBinding = this.binding;

        // The light background is used when LuminanceUtils reports a bright area for the sound
        // button within r; otherwise the dark one is used.
        if (LuminanceUtils.isBrightBackground(viewBinding.soundButton, r)) {
            viewBinding.soundButton.setBackgroundResource(R.drawable.ic_sound_bg_light);
        } else {
            viewBinding.soundButton.setBackgroundResource(R.drawable.ic_sound_bg_dark);
        }
    }

    @Override
    public final void onConfigChanged(final int type) {
        refreshPenDrawer();
        needsRefresh = true;
        // In modes 1 and 2 with the lid closed, or in mode 2 on a flip device, the background uses
        // the drawer's active tint. This overrides the icon tint set when the drawer is created.
        if ((mode == 1 || mode == 2) && SystemUtil.isLidClosed(getContext()) || FeatureFlags.isFlip && mode == 2) {
            PenDrawerBase drawer = this.drawer;
            drawer.binding.penMenuBackground.setBackgroundTintList(drawer.colorActive);
        }
    }

    @Override
    public final void onDragStateChanged(int i) {
        // Only drag states 1 and 3 rebuild and re-lay out the drawer; any other value is ignored.
        if (i == 1 || i == 3) {
            refreshPenDrawer();
            needsRefresh = true;
        }

    }

    /**
     * The sound button shows only while isShown is set and no pen is selected. menuSoundButton
     * shows only while isShown is set and a pen is selected, so at most one of them is visible.
     * animated holds the pen-sound mute setting: both buttons then show the sound-off icon.
     */
    public final void updateVisibility() {
        PenSettingsBinding viewBinding = binding;
        int icon = animated ? R.drawable.ic_sound_off : R.drawable.ic_sound_on;
        viewBinding.soundButton.setImageResource(icon);
        viewBinding.menuSoundButton.setImageResource(icon);

        ViewAnimUtil.animateVisibility(viewBinding.soundButton, (!isPenSelected) && isShown);
        ViewAnimUtil.animateVisibility(viewBinding.menuSoundButton, (isPenSelected) && isShown);
    }

    public PenDrawerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        LayoutInflater from = LayoutInflater.from(context);
        // Inflated without attaching, then added with -1, -1 (MATCH_PARENT in both directions) so
        // the panel fills this frame.
        this.binding = (PenSettingsBinding) DataBindingUtil.inflate(from, R.layout.pen_drawer_layout, this, false, null);

        this.addView(this.binding.getRoot(), -1, -1);
        final OnTouchListener dummyListener = new PenDrawerTouchListener();
        this.binding.penMenu.setOnTouchListener(dummyListener);
        final PenDrawerClickListener penDrawerClickListener = new PenDrawerClickListener(this, DEFAULT_INDEX);
        this.binding.soundButton.setOnClickListener(penDrawerClickListener);
        this.binding.menuSoundButton.setOnClickListener(penDrawerClickListener);
        // The close button's tooltip mirrors its content description, so both stay in sync with
        // the layout's text.
        this.binding.closeButton.setTooltipText(this.binding.closeButton.getContentDescription());
        this.binding.closeButton.setOnClickListener(new PenDrawerClickListener(this, 1));
        // Each adapter gets its own PenDrawerHolder bound to this view.
        final PenDrawerHolder penTypeListener = new PenDrawerHolder(this);
        this.penTypeAdapter = new PenTypeAdapter(context, penTypeListener);
        final Resources resources = this.getResources();
        final PenDrawerHolder brushListener = new PenDrawerHolder(this);
        this.colorAdapter = new PenColorAdapter2(resources, brushListener);
        final PenDrawerHolder stampListener = new PenDrawerHolder(this);
        this.stampAdapter = new StampAdapter(stampListener);

        this.binding.typeRecycler.setAdapter(this.penTypeAdapter);
        this.binding.typeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        int pen_type_item_spacing = this.getResources().getDimensionPixelSize(R.dimen.pen_type_item_spacing);
        this.binding.typeRecycler.addItemDecoration(new SpacingItemDecoration(pen_type_item_spacing, false));
        this.binding.colorRecycler.setAdapter(this.colorAdapter);
        this.binding.colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper makes the color list settle one page at a time. The PageChangeListener
        // decoration reports pages to the color page indicator through PageIndicatorHolder.
        new PagerSnapHelper().attachToRecyclerView(this.binding.colorRecycler);
        final ColorPageIndicatorView colorPageIndicator = this.binding.colorPageIndicator;
        // Construction fails with NullPointerException if the layout has no color page indicator.
        Objects.requireNonNull(colorPageIndicator);
        final PageIndicatorHolder indicatorHolder = new PageIndicatorHolder(colorPageIndicator, 0);
        this.binding.colorRecycler.addItemDecoration(new PageChangeListener(indicatorHolder));
        this.binding.stampImageRecycler.setAdapter(this.stampAdapter);
        final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
        this.binding.stampImageRecycler.setLayoutManager(flexboxLayoutManager);
        final StampItemDecoration stampItemDecoration = new StampItemDecoration(context);
        final Drawable drawable = context.getDrawable(R.drawable.pen_stamp_item_divider);
        // Construction fails here if the divider drawable cannot be loaded, so the stamp
        // decoration never gets a null divider.
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }

        stampItemDecoration.divider = drawable;
        this.binding.stampImageRecycler.addItemDecoration(stampItemDecoration);
        final TaskWrapper eventForwarder = new TaskWrapper(2, this);
        this.binding.strokeSeekBar.setEventListener(eventForwarder);
        // mode is still 0 here, so the first drawer is chosen for layout mode 0; a later
        // setLayoutMode may replace it.
        this.penMode = DeviceFormFactor.detect(this.getContext(), this.mode);
        final Map modes = DrawerModeMap.modes;
        final Object factory = DrawerModeMap.modes.get(penMode);
        // Throws if DrawerModeMap has no factory for the detected form factor.
        Intrinsics.checkNotNull(factory);
        this.drawer = (PenDrawerBase) ((Function1) factory).invoke(binding);
        // The initial background tint comes from the new drawer's icon tint. Setting needsRefresh
        // makes the first onLayout apply the menu layout and bounds.
        this.drawer.binding.penMenuBackground.setBackgroundTintList(drawer.getIconTint());
        needsRefresh = true;
    }

    @Override
    public void setPresenter(final PenDrawerComponent presenter) {
        this.presenter = presenter;
        binding.getClass();
    }

    /**
     * If the detected form factor equals penMode, the existing drawer and its current tint stay as
     * they are. That is why callers that want the active tint set it after this call.
     */
    public final void refreshPenDrawer() {
        final DeviceFormFactor detect = DeviceFormFactor.detect(this.getContext(), this.mode);
        if (this.penMode != detect) {
            this.penMode = detect;
            final Map modes = DrawerModeMap.modes;
            final PenSettingsBinding penBinding = this.binding;
            Intrinsics.checkNotNullParameter(penBinding, "viewBinding");
            final Object factory = DrawerModeMap.modes.get(detect);
            Intrinsics.checkNotNull(factory);
            this.drawer = (PenDrawerBase) ((Function1) factory).invoke(penBinding);
            // Applies the new drawer's menu layout at once instead of waiting for the next
            // onLayout.
            this.drawer.applyMenuLayout();
            this.drawer.binding.penMenuBackground.setBackgroundTintList(drawer.getIconTint());
        }
    }

    @Override
    public final void onOffsetChanged(float offset) {
        // On phone layouts the sound button's alpha does not follow the offset.
        if (SystemUtil.isPhoneLayout(this.getContext())) {
            return;
        }
        ViewAnimUtil.applyAlpha(this.binding.soundButton, offset);
    }

    @Override
    public final void setLayoutMode(final int mode) {
        this.mode = mode;
        this.refreshPenDrawer();
        this.needsRefresh = true;
        // && binds tighter than ||, so this reads as (mode 1 or 2 with the lid closed) or (a flip
        // device in mode 2). For example, mode 2 on a flip device takes the active tint even with
        // the lid open, and mode 0 never does.
        if ((this.mode == 1 || this.mode == 2) && SystemUtil.isLidClosed(this.getContext()) || FeatureFlags.isFlip && this.mode == 2) {
            final PenDrawerBase drawer = this.drawer;
            drawer.binding.penMenuBackground.setBackgroundTintList(drawer.colorActive);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on real size changes, or once after any event that set needsRefresh; the flag is
        // cleared before the work.
        if (changed || this.needsRefresh) {
            this.needsRefresh = false;
            final Rect rect = this.bounds;
            final Rect offsetBounds = this.offsetBounds;
            offsetBounds.set(rect);
            offsetBounds.offset(-getLeft(), -getTop());
            this.drawer.applyMenuLayout();
            this.drawer.updateBounds(offsetBounds);
        }
    }
}
