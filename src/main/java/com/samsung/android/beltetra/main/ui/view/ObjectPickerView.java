/*
 * Builds and drives the object picker screen: a scan frame, rescan and done buttons, a help
 * overlay and a list of motion items. Child views are inflated and wired only when
 * FeatureFlags.isOneUi70 is set, and the other methods rely on those fields. A layout change runs
 * updateHelpLayout, updateMotionListLayout and updateScannerLayout in turn, either from
 * setLayoutMode or from onOrientationChanged. Two of these read the scan rect from the presenter,
 * so setPresenter must come before them. Button clicks go to the presenter, and the delayed scan
 * animation is queued as message 0 on scanHandler. layoutMode, bounds and pickerOffset are the
 * state kept between calls.
 */
package com.samsung.android.beltetra.main.ui.view;

import util.LuminanceUtils;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.presenter.BasePresenter;
import app.ui.contract.ObjectPickerComponent;
import app.ui.contract.ObjectPickerView2;

import app.ui.listeners.SpacingItemDecoration;
import app.ui.listeners.ObjectPickerAnimatorUpdateListener;
import app.ui.listeners.ObjectPickerRunnable;
import app.ui.listeners.ObjectPickerListener;
import app.ui.listeners.ViewAnimationEndListener;
import app.ui.listeners.ViewAnimatorListener;
import app.ui.listeners.NonScrollLinearLayoutManager;
import app.ui.listeners.ViewLayoutChangeListener;

import app.ar.engine.CommonEngine;

import com.airbnb.lottie.LottieAnimationView;

import com.samsung.android.beltetra.R;
import com.samsung.android.camera.core2.callbackutil.CallbackDispatcher;
import com.samsung.android.ardrawing.main.ui.view.PickerScannerView;

import app.beltetra.ui.WeakTargetHandler;

import ui.layout.TextWidthMeasurer;
import ui.layout.ViewStyler;

import app.camera.util.SystemUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import camera.feature.FeatureFlags;

import animation.AnimationInterpolator;

import app.support.CommonUtils;



import ui.text.LayoutParamsHolder;

import app.presenter.BaseDrawingPresenter;
import app.presenter.EventType;
import app.presenter.ObjectPickerPresenter;

import util.ViewAnimUtil;
import app.util.ViewAlphaUtils;
import app.settings.ui.CameraSettings;

import app.capture.MotionItemViewHolder;
import app.capture.PickerState;

public class ObjectPickerView extends ConstraintLayout implements ObjectPickerView2, View.OnClickListener {
    /**
     * The starting value of layoutMode. The layout methods also branch on modes 1 and 2, and each
     * mode selects its own set of dimension resources.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Several methods cast this to ObjectPickerPresenter, so any other ObjectPickerComponent
     * implementation causes a ClassCastException in those methods.
     */
    public ObjectPickerComponent presenter;

    /**
     * Read by every layout method. Change it through setLayoutMode so the layouts are recomputed;
     * the constructor reads it while it still equals DEFAULT_MODE.
     */
    public int layoutMode;
    public WeakTargetHandler scanHandler;
    /**
     * Holds the last rect given to updateButtonBackground. applyButtonBackground reuses it and
     * stays an empty Rect until that method is first called.
     */
    public final Rect bounds;
    /**
     * The single runnable that setMotionOffset reposts. It is removed on detach so a pending post
     * is dropped.
     */
    public final ObjectPickerRunnable updateRunnable;
    /**
     * Mirrors the enabled state of scannerView, but only while both are changed through
     * setScannerEnabled.
     */
    public boolean isScannerEnabled;
    /**
     * Holds the last offset passed to setMotionOffset. Phone layouts ignore the offset and never
     * update this field.
     */
    public float pickerOffset;

    public RecyclerView motionListView;
    public Button rescanButton;
    public Button doneButton;
    public TextView helpText;
    public Button okayButton;
    public ConstraintLayout scanReadyFocus;
    public ConstraintLayout scanReadyLayout;
    public ConstraintLayout helpContent;
    public ConstraintLayout helpLayout;
    public PickerScannerView scannerView;
    public LottieAnimationView scanReadyAnimation;
    /**
     * Serves as the RecyclerView adapter. Its offset and listener fields are written directly by
     * this view.
     */
    public PickerState motionAdapter;

    public ObjectPickerView(Context context, AttributeSet attributeSet) {
        // Passes 0 as defStyleAttr, so no theme default style attribute is applied.
        super(context, attributeSet, 0);

        this.isScannerEnabled = true;
        this.layoutMode = DEFAULT_MODE;
        this.bounds = new Rect();
        this.updateRunnable = new ObjectPickerRunnable(this, 0);

        if (FeatureFlags.isOneUi70) {
            View view = inflate(context, R.layout.object_picker_main, this);
            this.doneButton = view.findViewById(R.id.object_picker_done_button);
            // A Z of 1 draws both buttons above sibling views that have a lower elevation in the
            // same parent.
            this.doneButton.setZ(1.0f);
            this.rescanButton = view.findViewById(R.id.object_picker_rescan_button);
            this.rescanButton.setZ(1.0f);
            PickerScannerView pickerScannerView = view.findViewById(R.id.draw_view);
            this.scannerView = pickerScannerView;
            pickerScannerView.setPickerScannerViewListener(new ObjectPickerListener(this));
            this.okayButton = view.findViewById(R.id.object_picker_okay_button);
            this.helpLayout = view.findViewById(R.id.object_picker_help);
            this.helpContent = view.findViewById(R.id.object_picker_help_content);
            this.helpText = view.findViewById(R.id.object_picker_help_text);
            this.scanReadyLayout = view.findViewById(R.id.object_picker_scan_ready_layout);
            this.scanReadyFocus = view.findViewById(R.id.object_picker_scan_ready_focus);
            // The three strings are joined with commas, so accessibility services read the focus
            // layout as three phrases.
            this.scanReadyFocus.setContentDescription(context.getString(R.string.drawing_tools_scan) + "," + context.getString(R.string.object_picker_adjust_handle) + "," + context.getString(R.string.object_picker_using_scan_slider));
            this.scanReadyAnimation = view.findViewById(R.id.object_picker_scan_ready);
            this.rescanButton.setOnClickListener(this);
            this.doneButton.setOnClickListener(this);
            if (FeatureFlags.isFoldOrFlipDevice || FeatureFlags.isFoldOrFlip) {
                this.doneButton.addOnLayoutChangeListener(new ViewLayoutChangeListener(3, this));
            }
            this.okayButton.setOnClickListener(this);
            this.motionListView = view.findViewById(R.id.object_picker_motion_list_recycler_view);
            PickerState motionListAdapter = new PickerState(context);
            this.motionAdapter = motionListAdapter;
            this.motionListView.setAdapter(motionListAdapter);
            this.motionListView.setHasFixedSize(true);
            // layoutMode was just set to 0, so at this point panelLayout simply equals
            // isPhoneLayout. The decoration is added only here, so later mode changes keep this
            // spacing choice.
            boolean isPhoneLayout = SystemUtil.isPhoneLayout(getContext());
            boolean panelLayout = true;
            if (!(isPhoneLayout && this.layoutMode == 0)) {
                panelLayout = false;
            }
            this.motionListView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.object_picker_recycler_item_margin), panelLayout));
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, and the same test recurs
            // throughout the class.
            updateMotionListLayout(getResources().getConfiguration().orientation == 2);
            this.motionAdapter.listener = new ObjectPickerListener(this);
            // The handler is created only inside the flagged branch, so the scan animation methods
            // need that branch to have run.
            this.scanHandler = new WeakTargetHandler(this, 0);
        }
    }

    @Override
    public void setPresenter(BasePresenter basePresenter) {
        // Narrows the interface type. A BasePresenter that is not an ObjectPickerComponent throws
        // ClassCastException here.
        setPresenter((ObjectPickerComponent) basePresenter);
    }

    public void setPresenter(ObjectPickerComponent presenter) {
        this.presenter = presenter;
    }

    /**
     * Drops any pending message 0 before queueing a new one 1500 ms out, so repeated calls restart
     * the delay instead of stacking. For example, calls at 0 ms and 1000 ms leave a single message
     * due at 2500 ms.
     */
    public final void startScanAnimation() {
        Log.d("ObjectPickerView", "startScanAnimation");
        if (this.scanHandler.hasMessages(0)) {
            this.scanHandler.removeMessages(0);
        }
        this.scanHandler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Cancels the delayed start if it has not fired yet, then clears the tint and any running View
     * animation on scannerView.
     */
    public final void stopScanAnimation() {
        if (this.scanHandler.hasMessages(0)) {
            this.scanHandler.removeMessages(0);
        }
        this.scannerView.setBackgroundTintList(null);
        this.scannerView.clearAnimation();
    }

    /**
     * Picking status 0 and 2 keep scanning; a found object (3) or a failure (-1) ends the scan, so
     * no further pick is scheduled.
     */
    public final void showScanningInfo(int pickingStatus) {
        Log.d("ObjectPickerView", "showScanningInfo : " + pickingStatus);
        if (pickingStatus == 3 || pickingStatus == -1) {
            stopScanAnimation();
        }
    }

    /**
     * Phone layouts pass (1, 0) to the manager in default mode and (0, 0) otherwise. Other layouts
     * always pass (0, 1) and leave the list's layout params untouched.
     */
    public final void updateMotionListLayout(boolean landscape) {
        if (SystemUtil.isPhoneLayout(getContext())) {
            boolean defaultMode = this.layoutMode == 0;
            this.motionListView.setLayoutManager(new NonScrollLinearLayoutManager(defaultMode ? 1 : 0, 0));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.motionListView.getLayoutParams();
            if (defaultMode) {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.object_picker_panel_area_width);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.object_picker_motion_list_left_margin);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.object_picker_motion_list_bottom_margin);
                // The top anchor is cleared only in default mode, so the list hangs from its bottom
                // anchor. The other branch leaves any existing anchor unchanged.
                layoutParams.topToTop = -1;
            } else {
                // The flex left margin applies only to mode 2 in landscape. Mode 2 in portrait and
                // mode 1 in either orientation take the capture-view margin.
                if (!landscape || this.layoutMode != 2) {
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.object_picker_motion_list_left_margin_capture_view);
                } else {
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.object_picker_motion_list_left_margin_flex);
                }
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.object_picker_motion_list_item_size);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.object_picker_motion_list_bottom_margin_capture_view);
            }
            // Reassigning the mutated params makes the view request a new layout, so the new
            // margins and height take effect.
            this.motionListView.setLayoutParams(layoutParams);
            return;
        }
        this.motionListView.setLayoutManager(new NonScrollLinearLayoutManager(0, 1));
    }

    /**
     * Both buttons always get the same background variant: the light-background drawable when the
     * area behind doneButton within bounds reads as bright, and the dark one otherwise.
     */
    public final void applyButtonBackground() {
        if (LuminanceUtils.isBrightBackground(this.doneButton, this.bounds)) {
            this.rescanButton.setBackgroundResource(R.drawable.object_picker_scan_button_background);
            this.doneButton.setBackgroundResource(R.drawable.object_picker_scan_button_background);
            return;
        }
        this.rescanButton.setBackgroundResource(R.drawable.object_picker_scan_button_background_dark);
        this.doneButton.setBackgroundResource(R.drawable.object_picker_scan_button_background_dark);
    }

    @Override
    public final void updateButtonBackground(Rect rect) {
        // Rect.set copies the coordinates, so later changes to the caller's rect do not affect
        // bounds.
        this.bounds.set(rect);
        applyButtonBackground();
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // Only phone layouts respond. The scanner is disabled while the three layouts are
        // recomputed and then enabled, so it ends up enabled even if it was disabled before the
        // call.
        if (SystemUtil.isPhoneLayout(getContext())) {
            if (this.isScannerEnabled) {
                setScannerEnabled(false);
            }
            boolean landscape = orientation == 2;
            updateHelpLayout(landscape);
            updateMotionListLayout(landscape);
            updateScannerLayout(landscape);
            setScannerEnabled(true);
        }
    }

    /**
     * Sets the top margins of the okay button and help content by device flag, mode and
     * orientation, and, on phone layouts, centres the help text inside the scan rect. It then
     * sizes the rescan and done buttons as a pair.
     */
    public final void updateHelpLayout(boolean landscape) {
        int dimensionPixelSize;
        if (SystemUtil.isPhoneLayout(getContext())) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.okayButton.getLayoutParams();
            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) this.helpContent.getLayoutParams();
            // On foldable2 phones the layout mode picks the margin set and orientation is ignored.
            // Other phones always use the default margins.
            if (FeatureFlags.isFoldable2) {
                int mode = this.layoutMode;
                if (mode == 0) {
                    layoutParams2.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_content_margin_top);
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_okay_layout_margin_top);
                } else if (mode == 2) {
                    layoutParams2.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_content_margin_top_flex);
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_okay_layout_margin_top_flex);
                } else {
                    layoutParams2.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_content_margin_top_capture_view);
                    layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_okay_layout_margin_top_capture_view);
                }
            } else {
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_okay_layout_margin_top);
                layoutParams2.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_content_margin_top);
            }
            this.helpContent.setLayoutParams(layoutParams2);
            this.okayButton.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) this.helpText.getLayoutParams();
            // The spare width is the scan rect width minus the text width dimension, split evenly
            // between the two sides. For example, widths of 1000 and 600 give 400, so each side
            // gets 200; integer division drops an odd pixel, so 401 also gives 200 per side.
            int width = ((ObjectPickerPresenter) this.presenter).getScanRect().width()
                    - getResources().getDimensionPixelOffset(R.dimen.object_picker_help_text_width);
            layoutParams3.rightMargin = width / 2;
            layoutParams3.leftMargin = width / 2;
            this.helpText.setLayoutParams(layoutParams3);
        } else {
            ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) this.okayButton.getLayoutParams();
            if (landscape) {
                dimensionPixelSize = R.dimen.object_picker_help_okay_layout_margin_top_landscape;
            } else {
                dimensionPixelSize = R.dimen.object_picker_help_okay_layout_margin_top;
            }
            layoutParams4.topMargin = getResources().getDimensionPixelOffset(dimensionPixelSize);
            this.okayButton.setLayoutParams(layoutParams4);
            if (FeatureFlags.isFoldable2) {
                ConstraintLayout.LayoutParams frameListener = (ConstraintLayout.LayoutParams) this.helpContent.getLayoutParams();
                if (landscape) {
                    Rect rect = ((ObjectPickerPresenter) this.presenter).getScanRect();
                    // Centres the help content vertically in the scan rect. For example, top 100,
                    // height 800 and a content dimension of 400 give 100 + (800 - 400) / 2 = 300.
                    frameListener.topMargin = rect.top + ((rect.height() - getResources().getDimensionPixelOffset(R.dimen.object_picker_help_content_width)) / 2);
                } else {
                    frameListener.topMargin = getResources().getDimensionPixelOffset(R.dimen.object_picker_help_content_margin_top);
                }
                this.helpContent.setLayoutParams(frameListener);
            }
            // Resets any translation on the help content, so only the margins set above decide its
            // position.
            this.helpContent.setTranslationX(0.0f);
            this.helpContent.setTranslationY(0.0f);
        }
        int mode = this.layoutMode;
        TextView[] buttons = {this.rescanButton, this.doneButton};
        // The array always has two entries, so findFirst always yields rescanButton. That button
        // takes the bottom margin, and the done button after it is styled from the gap.
        Optional<TextView> firstButton = Arrays.stream(buttons).findFirst();
        if (firstButton.isPresent()) {
            View view = firstButton.get();
            Resources resources = view.getResources();
            LayoutParamsHolder holder = new LayoutParamsHolder(buttons);
            int minWidth;
            int maxWidth;
            int buttonGap;
            int bottomMargin;
            // Fold or flip devices in mode 2 take the flex set, foldable2 in mode 1 takes the
            // capture-view set, and all other cases use the default set.
            if (FeatureFlags.isFoldOrFlip && mode == 2) {
                minWidth = resources.getDimensionPixelSize(R.dimen.dark_dialog_button_min_width_flex);
                maxWidth = resources.getDimensionPixelSize(R.dimen.dark_dialog_button_max_width_flex);
                buttonGap = resources.getDimensionPixelOffset(R.dimen.dark_dialog_button_gap_flex);
                bottomMargin = resources.getDimensionPixelOffset(R.dimen.dark_dialog_button_bottom_margin_flex);
            } else if (FeatureFlags.isFoldable2 && mode == 1) {
                minWidth = resources.getDimensionPixelSize(R.dimen.dark_dialog_button_min_width_capture_view);
                maxWidth = resources.getDimensionPixelSize(R.dimen.dark_dialog_button_max_width_capture_view);
                buttonGap = resources.getDimensionPixelOffset(R.dimen.dark_dialog_button_gap_capture_view);
                bottomMargin = resources.getDimensionPixelOffset(R.dimen.dark_dialog_button_bottom_margin_capture_view);
            } else {
                minWidth = resources.getDimensionPixelSize(R.dimen.dark_dialog_button_min_width);
                maxWidth = resources.getDimensionPixelSize(R.dimen.dark_dialog_button_max_width);
                buttonGap = resources.getDimensionPixelOffset(R.dimen.dark_dialog_button_gap);
                bottomMargin = resources.getDimensionPixelOffset(R.dimen.dark_dialog_button_bottom_margin);
            }
            holder.minWidth = minWidth;
            holder.maxWidth = maxWidth;
            // Give all buttons the same width: the widest text, clamped to [minWidth, maxWidth].
            OptionalInt widest;
            int buttonWidth;
            if (minWidth < maxWidth
                    && (widest = ((List) holder.views).stream().mapToInt(new TextWidthMeasurer(holder)).max()).isPresent()) {
                // For example, with min 200 and max 320, a widest text of 250 gives 250, 400 is
                // clamped to 320, and 150 is raised to 200. When min is not below max, the texts
                // are not measured at all.
                buttonWidth = Math.max(Math.min(widest.getAsInt(), holder.maxWidth), holder.minWidth);
            } else {
                buttonWidth = holder.minWidth;
            }
            ((List) holder.views).forEach(new CallbackDispatcher(holder, buttonWidth));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            view.setLayoutParams(layoutParams);
            // Skipping the first entry applies the gap and bottom margin only to the buttons after
            // rescanButton.
            Arrays.stream(buttons).skip(1L).forEach(new ViewStyler(buttonGap, bottomMargin, 0));
        }
    }

    @Override
    public final void setMotionOffset(float offset) {
        // Only non-phone layouts react. The offset is stored in the adapter, and each currently
        // attached item's thumbnail and selected icon are rotated.
        if (!SystemUtil.isPhoneLayout(getContext())) {
            this.motionAdapter.offset = offset;
            for (int i = 0; i < this.motionListView.getChildCount(); i++) {
                MotionItemViewHolder holder = (MotionItemViewHolder) this.motionListView.getChildViewHolder(this.motionListView.getChildAt(i));
                // The cast truncates toward zero, so an offset of 89.7 rotates by 89 degrees and
                // -0.5 rotates by 0.
                float degrees = (int) offset;
                ViewAnimUtil.rotateTo(holder.thumbnail, degrees);
                ViewAnimUtil.rotateTo(holder.selectedIcon, degrees);
            }
            this.pickerOffset = offset;
            ObjectPickerRunnable runnable = this.updateRunnable;
            // Removing before posting leaves at most one pending run of updateRunnable, however
            // often the offset changes within a frame.
            removeCallbacks(runnable);
            post(runnable);
        }
    }

    @Override
    public float[] getScanningRect() {
        // The order is x, y, width, height of the scanner handle, not left, top, right, bottom.
        return new float[]{this.scannerView.getRectHandlerX(), this.scannerView.getRectHandlerY(),
                this.scannerView.getRectHandlerWidth(), this.scannerView.getRectHandlerHeight()};
    }

    @Override
    public final void setLayoutMode(int mode) {
        // Unlike onOrientationChanged, this applies to every layout and leaves the scanner's
        // enabled state alone. It still needs the presenter for the scan rect.
        this.layoutMode = mode;
        boolean landscape = getResources().getConfiguration().orientation == 2;
        updateHelpLayout(landscape);
        updateMotionListLayout(landscape);
        updateScannerLayout(landscape);
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        EventType eventType = EventType.EVENT_PICKING_DRAWER_SCREEN;
        switch (id) {
            case R.id.object_picker_done_button:
                // The done action is handled by the presenter, and this view does nothing more.
                ObjectPickerPresenter objectPickerPresenter = (ObjectPickerPresenter) this.presenter;
                objectPickerPresenter.onDoneButtonClicked();
                return;
            case R.id.object_picker_rescan_button:
                ObjectPickerPresenter objectPickerPresenter2 = (ObjectPickerPresenter) this.presenter;
                Log.d("ObjectPickerPresenter", "handleObjectPickerRescanButtonClicked");
                ViewAlphaUtils.logEvent("0506");
                // The rescan steps run inline in order: the picked game node is deleted, picking
                // is cancelled, picking mode 3 is stored in settings, and the drawer-screen event
                // is posted.
                CommonEngine commonEngine = (CommonEngine) objectPickerPresenter2.engine;
                commonEngine.arProcessor.vizProcessor.deleteGameNode(objectPickerPresenter2.gameNodeId);
                commonEngine.arProcessor.cancelPicking();
                ((CameraSettings) objectPickerPresenter2.settings).setPickingMode(3);
                CommonUtils.postEvent(eventType);
                return;
            case R.id.object_picker_okay_button:
                BaseDrawingPresenter objectPickerPresenter3 = (ObjectPickerPresenter) this.presenter;
                CommonUtils.postEvent(eventType);
                // The help overlay is hidden on whichever view the presenter holds, cast to
                // ObjectPickerView. Visibility 4 is View.INVISIBLE, so the overlay keeps its
                // layout space.
                ObjectPickerView pickerView = (ObjectPickerView) objectPickerPresenter3.view;
                Log.d("ObjectPickerView", "hideHelpView");
                pickerView.okayButton.setVisibility(4);
                pickerView.helpLayout.setVisibility(4);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this.updateRunnable);
    }

    /**
     * Sizes the view to the rect and places it by margins; the top margin is always rect.top. On
     * foldable2 the left margin is 0 for mode 1, and for mode 2 in portrait; mode 2 in landscape,
     * mode 0 and every non-foldable2 device use rect.left.
     */
    public final void applyScanRect(View view, Rect rect, boolean landscape) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = rect.width();
        layoutParams.height = rect.height();
        if (FeatureFlags.isFoldable2) {
            int mode = this.layoutMode;
            if (mode != 2 || landscape) {
                if (mode != 1) {
                    layoutParams.leftMargin = rect.left;
                } else {
                    layoutParams.leftMargin = 0;
                }
            } else {
                layoutParams.leftMargin = 0;
            }
        } else {
            layoutParams.leftMargin = rect.left;
        }
        layoutParams.topMargin = rect.top;
        view.setLayoutParams(layoutParams);
    }

    public final void setScannerEnabled(boolean enabled) {
        this.scannerView.setEnabled(enabled);
        this.isScannerEnabled = enabled;
    }

    /**
     * Runs only while the view is VISIBLE (0): it stops the scan animation and fades alpha from 1
     * to 0 over the short animation duration. In any other state nothing starts, so the end
     * listener is never called.
     */
    public final void fadeOut() {
        if (getVisibility() == 0) {
            stopScanAnimation();
            Animation animation = ViewAnimUtil.createAlphaAnimation(getResources().getInteger(R.integer.animation_duration_short), 1.0f, 0.0f);
            animation.setAnimationListener(new ViewAnimationEndListener(this, 0));
            startAnimation(animation);
        }
    }

    public final void playObjectPickerImageVI(boolean play) {
        Log.d("ObjectPickerView", "playObjectPickerImageVI : " + play);
        // Stops the scan animation, shows the focus layout and the Lottie view, and plays the
        // animation once, since repeat count 0 means no repeats.
        if (play) {
            stopScanAnimation();
            this.scanReadyFocus.setVisibility(0);
            this.scanReadyAnimation.setVisibility(0);
            this.scanReadyAnimation.setRepeatCount(0);
            LottieAnimationView lottieAnimationView = this.scanReadyAnimation;
            ViewAnimatorListener listener = new ViewAnimatorListener(this, 0);
            // Listeners build up over calls with true until a call with false removes all of them.
            lottieAnimationView.addAnimatorListener(listener);
            LottieAnimationView animationView = this.scanReadyAnimation;
            animationView.playAnimation();
            return;
        }
        LottieAnimationView lottieAnimationView = this.scanReadyAnimation;
        if (lottieAnimationView != null) {
            lottieAnimationView.removeAllAnimatorListeners();
            this.scanReadyAnimation.clearAnimation();
        }
    }

    /**
     * Always passes the scan rect size to the scanner. Fold or flip devices also size and place
     * the scanner and the scan-ready layout from the rect, and non-foldable2 models there also set
     * the corner and minimum widths.
     */
    public final void updateScannerLayout(boolean landscape) {
        Rect rect = ((ObjectPickerPresenter) this.presenter).getScanRect();
        if (FeatureFlags.isFoldOrFlipDevice) {
            applyScanRect(this.scannerView, rect, landscape);
            applyScanRect(this.scanReadyLayout, rect, landscape);
            if (!FeatureFlags.isFoldable2) {
                int cornerSize = getContext().getResources().getDimensionPixelSize(R.dimen.object_picker_corner_size);
                int minWidth = getContext().getResources().getDimensionPixelSize(R.dimen.object_picker_scanner_min_width);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.scanReadyAnimation.getLayoutParams();
                layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.object_picker_scan_ready_width);
                // Mode 2 halves the corner size and derives the minimum width from it. For
                // example, corner 40 and minimum 200 become 20 and 200 / 2 + 20 = 120, so the
                // Lottie width is the margin dimension plus 140.
                if (this.layoutMode == 2) {
                    cornerSize /= 2;
                    minWidth = minWidth / 2 + cornerSize;
                    layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.object_picker_scan_ready_width_margin) + (cornerSize + minWidth);
                }
                this.scanReadyAnimation.setLayoutParams(layoutParams);
                this.scannerView.setMinWidth(minWidth);
                this.scannerView.setCornerSize(cornerSize);
            }
        }
        this.scannerView.setScanArea(rect.width(), rect.height());
    }

    public final void setScannerVisible(boolean show) {
        // Showing is immediate: the scanner layout is recomputed, the scanner is enabled, and
        // alpha is set to 1. Hiding queues a runnable for after the scanner's next layout and runs
        // a 300 ms animator from 1 to 0.
        if (show) {
            updateScannerLayout(getResources().getConfiguration().orientation == 2);
            setScannerEnabled(true);
            this.scannerView.setAlpha(1.0f);
            return;
        }
        ViewAnimUtil.runAfterLayout(this.scannerView, new ObjectPickerRunnable(this, 1));
        ValueAnimator ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f);
        ofFloat.setDuration(300L);
        ofFloat.setInterpolator(new AnimationInterpolator(1));
        ofFloat.addUpdateListener(new ObjectPickerAnimatorUpdateListener(this, 1));
        ofFloat.addListener(new ViewAnimatorListener(this, 1));
        ofFloat.start();
    }

    /** Hidden the way setGuideVisible(false) hides it: INVISIBLE keeps its layout space. */
    public final void setMotionListVisible(boolean visible) {
        // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE.
        this.motionListView.setVisibility(visible ? 0 : 4);
    }

    public final void setGuideVisible(boolean show) {
        // Showing animates from 0 to 1 over 300 ms after a 300 ms start delay, so it finishes 600
        // ms after the call. Hiding sets the rescan button, motion list and done button INVISIBLE
        // at once, with no animation.
        if (show) {
            ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
            ofFloat.setDuration(300L);
            ofFloat.setStartDelay(300L);
            ofFloat.setInterpolator(new AnimationInterpolator(1));
            ofFloat.addUpdateListener(new ObjectPickerAnimatorUpdateListener(this, 0));
            ofFloat.addListener(new ViewAnimatorListener(this, 2));
            ofFloat.start();
            return;
        }
        this.rescanButton.setVisibility(4);
        this.motionListView.setVisibility(4);
        this.doneButton.setVisibility(4);
    }
}
