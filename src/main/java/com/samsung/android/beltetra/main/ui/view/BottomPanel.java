/*
 * Runs the camera's bottom control panel: it inflates one of two button layouts, wires each button
 * to a click listener, and moves between the start-recording state and the pause/stop state with
 * sliding side buttons and fading overlays. The `mode` field is read by nearly every method: 0
 * selects the default arrangement and any other value selects the flex dimensions and constraints.
 * `setMode` and `onOrientationChanged` both end in `rebuildLayout`, which, under one feature flag,
 * throws away all child views and inflates them again, carrying visibility, thumbnail, sound and
 * icon state across. `onInsetsChanged` samples the background and switches the button backgrounds
 * between light and dark variants.
 */
package com.samsung.android.beltetra.main.ui.view;

import util.LuminanceUtils;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.presenter.BasePresenter;
import contract.BottomPanelComponent;
import contract.BottomPanelView;

import app.ui.listeners.BottomPanelAnimatorListener;
import app.ui.listeners.BottomPanelClickListener;
import app.ui.listeners.BottomPanelRunnable;

import com.airbnb.lottie.LottieAnimationView;

import com.samsung.android.beltetra.R;

import app.camera.util.SystemUtil;

import camera.feature.FeatureFlags;

import app.ui.list.ListItemHelper;

import animation.AnimationInterpolator;

import util.ViewAnimUtil;
public class BottomPanel extends ConstraintLayout implements BottomPanelView {
    /**
     * These view fields are assigned in `inflateLayout` and replaced each time `rebuildLayout`
     * re-inflates, so a reference kept from before a rebuild points to a detached view.
     */
    public ImageButton galleryButton;
    public FrameLayout leftButtonLayout;
    public FrameLayout recordingStartLayout;
    public ImageButton recordingStartButton;
    public ConstraintLayout recordingPauseStopLayout;
    public ImageButton recordingStopButton;
    public LottieAnimationView recordingStartAnimationView;
    public FrameLayout rightButtonLayout;
    public ImageView recordingStopIcon;
    public ImageButton recordingPauseResumeButton;
    public ImageView recordingPauseResumeIcon;
    public ImageButton snapshotButton;
    public ImageButton switchCameraButton;
    public BottomPanelComponent presenter;

    /**
     * 0 is the default arrangement; any non-zero value selects flex sizes, and `rebuildLayout`
     * also checks for 1 to pick the capture-view bottom margin in landscape.
     */
    public int mode = 0;

    /**
     * Mirrors what the pause/resume icon currently shows (true means the resume icon) so
     * `rebuildLayout` can restore it on new views.
     */
    public boolean paused = false;
    /**
     * When true, `showButtons` leaves out the fade-in of `rightButtonLayout`.
     */
    public boolean switchRecordFacingSupported = false;
    /**
     * Result of the last `onInsetsChanged`; true means the background under the right button is
     * not bright. After re-inflation the dark backgrounds are reapplied only when this is true.
     */
    public boolean rectOverlaps = false;

    public final BottomPanelAnimatorListener recordingPanelListener = new BottomPanelAnimatorListener(this, 0);
    /**
     * Attached to the fade-in animator started in `showButtons`.
     */
    public final BottomPanelAnimatorListener animationEndListener = new BottomPanelAnimatorListener(this, 1);

    @Override
    public void setPresenter(BasePresenter presenter){
        // Casts and forwards; a presenter that is not a `BottomPanelComponent` throws
        // `ClassCastException`.
        setPresenter((BottomPanelComponent) presenter);
    }

    public void setPresenter(BottomPanelComponent presenter){
        this.presenter = presenter;
    }

    public BottomPanel(Context context, AttributeSet attrs){
        super(context, attrs);
        // `mode` is still 0 here, so this choice matches the `isPhone && mode == 0` test
        // `rebuildLayout` uses for the tablet layout.
        inflateLayout(context, SystemUtil.isPhoneLayout(context));
    }

    /**
     * The view's layout params must be `MarginLayoutParams` or the cast throws; calling
     * `setLayoutParams` again is what makes the new margins take effect.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }

    public static void setSize(View view, int width, int height){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * true shows the record icon with the "resume" description; false shows the pause icon with
     * the "pause" description. `paused` is updated first so it always matches the icon.
     */
    private void setPauseResumeButtonImage(boolean isResumeMode){
        paused = isResumeMode;
        int res = isResumeMode ? R.drawable.ic_camera_main_btn_ic_record
                : R.drawable.ic_camera_main_btn_ic_pause;
        recordingPauseResumeIcon.setBackgroundResource(res);
        int str = isResumeMode ? R.string.resume : R.string.pause;
        recordingPauseResumeButton.setContentDescription(getResources().getString(str));
    }

    // Static accessors for the panel's views
    public static ConstraintLayout getRecordingPauseStopLayout(BottomPanel panel){
        return panel.recordingPauseStopLayout;
    }

    public static LottieAnimationView getRecordingStartAnimationView(BottomPanel panel){
        return panel.recordingStartAnimationView;
    }

    public static ImageButton getRecordingStartButton(BottomPanel panel){
        return panel.recordingStartButton;
    }

    public static FrameLayout getRecordingStartLayout(BottomPanel panel){
        return panel.recordingStartLayout;
    }

    public static ImageButton getRecordingStopButton(BottomPanel panel){
        return panel.recordingStopButton;
    }

    /**
     * Sets the button's final margin, then plays a `TranslateAnimation` from an offset back to 0,
     * so the button looks like it slides from its old spot to the new one. `where` values 1 and 2
     * change the right margin (or the top margin when `isBottom`). Values 3 and 4 change the left
     * margin (or the bottom margin). Any other value leaves the margins alone and animates from 0
     * to 0. Example: side margin 10, translate margin 30, so `diff_margin` is 20; `where=1` and
     * not bottom sets `rightMargin=10` and starts the drawing 20 px to the left of its new place.
     */
    public final void animateSideButton(FrameLayout sideBtn, int where, boolean isBottom){
        int wOffset, hOffset;
        int side_margin;
        int bg_side_margin;
        float fromX = 0.0F;
        float fromY = 0.0F;

        // Any non-zero mode uses the flex dimension set.
        boolean flex = (mode != 0);

        if (flex) {
            side_margin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_side_button_side_margin_flex);
            bg_side_margin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_side_button_translate_margin_flex);
        } else {
            side_margin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_side_button_side_margin);
            bg_side_margin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_side_button_translate_margin);
        }

        // Distance between the two resting margins; it is also the distance the animation travels.
        int diff_margin = bg_side_margin - side_margin;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sideBtn.getLayoutParams();
        switch (where){
            case 1:
            case 2:
                boolean parallel = (where == 1);
                if (!isBottom) {
                    wOffset = parallel ? -diff_margin : diff_margin;
                    hOffset = 0;
                    params.rightMargin = parallel ? side_margin : bg_side_margin;
                } else {
                    wOffset = 0;
                    hOffset = parallel ? diff_margin : -diff_margin;
                    params.topMargin = parallel ? side_margin : bg_side_margin;
                }
                fromX = wOffset;
                fromY = hOffset;
                break;
            case 3:
            case 4:
                boolean perpendicular = (where == 3);
                if (!isBottom) {
                    wOffset = perpendicular ? diff_margin : -diff_margin;
                    hOffset = 0;
                    params.leftMargin = perpendicular ? side_margin : bg_side_margin;
                } else {
                    wOffset = 0;
                    hOffset = perpendicular ? -diff_margin : diff_margin;
                    params.bottomMargin = perpendicular ? side_margin : bg_side_margin;
                }
                fromX = wOffset;
                fromY = hOffset;
                break;
        }
        sideBtn.setLayoutParams(params);
        Animation anim = new TranslateAnimation(fromX, 0, fromY, 0);
        anim.setDuration(getContext().getResources().getInteger(R.integer.animation_duration_bottom_left_button_move_translate));
        // The translation ends at 0, so the view finishes at its new laid-out position and no fill
        // is needed.
        anim.setFillAfter(false);
        sideBtn.startAnimation(anim);
    }

    /**
     * `overlaps` true picks dark variants for all four backgrounds. `alternative` is true under
     * the same condition that inflates the tablet layout, and there the pause/resume and stop
     * buttons use bottom/top selectors instead of left/right ones.
     */
    public final void updateButtonBackgrounds(boolean overlaps){
        boolean alternative = (SystemUtil.isPhoneLayout(getContext()) && mode == 0);
        if (overlaps) {
            leftButtonLayout.setBackgroundResource(R.drawable.ic_camera_main_btn_02_switch_bg_dark);
            rightButtonLayout.setBackgroundResource(R.drawable.ic_camera_main_btn_02_switch_bg_dark);
            if (alternative) {
                recordingPauseResumeButton.setBackgroundResource(R.drawable.camera_main_btn_bottom_bg_selector_dark);
                recordingStopButton.setBackgroundResource(R.drawable.camera_main_btn_top_bg_selector_dark);
            } else {
                recordingPauseResumeButton.setBackgroundResource(R.drawable.camera_main_btn_left_bg_selector_dark);
                recordingStopButton.setBackgroundResource(R.drawable.camera_main_btn_right_bg_selector_dark);
            }
        } else {
            leftButtonLayout.setBackgroundResource(R.drawable.ic_camera_main_btn_02_switch_bg_light);
            rightButtonLayout.setBackgroundResource(R.drawable.ic_camera_main_btn_02_switch_bg_light);
            if (alternative) {
                recordingPauseResumeButton.setBackgroundResource(R.drawable.camera_main_btn_bottom_bg_selector_light);
                recordingStopButton.setBackgroundResource(R.drawable.camera_main_btn_top_bg_selector_light);
            } else {
                recordingPauseResumeButton.setBackgroundResource(R.drawable.camera_main_btn_left_bg_selector_light);
                recordingStopButton.setBackgroundResource(R.drawable.camera_main_btn_right_bg_selector_light);
            }
        }
    }

    public final void showPauseResumeResumeImage(){
        setPauseResumeButtonImage(true);
    }

    public final void showPauseResumePauseImage(){
        setPauseResumeButtonImage(false);
    }

    /**
     * Returns the panel to the pre-recording look. It resets the icon to pause, slides the left
     * button with `where=1` and the right button with `where=3` (both to the plain side margin),
     * and fades and scales the gallery button in. It then runs the recording-panel fade-in.
     */
    public final void showButtons(){
        setPauseResumeButtonImage(false);
        // Vertical offsets are used when the stacked tablet layout is in place.
        boolean isBottom = (SystemUtil.isPhoneLayout(getContext()) && mode == 0);
        animateSideButton(leftButtonLayout, 1, isBottom);
        galleryButton.setVisibility(VISIBLE);
        galleryButton.animate()
                .setInterpolator(new AnimationInterpolator(2)).alpha(1.0F).scaleX(1.0F).scaleY(1.0F)
                .setDuration(getContext().getResources().getInteger(R.integer.animation_duration_bottom_left_button_show_hide))
                .withLayer().withStartAction(new BottomPanelRunnable(this, 0));
        // The right button is not moved or re-enabled while an under-display-camera device has its
        // lid closed, matching what `inflateLayout` hid.
        if (!FeatureFlags.isUnderDisplayCamera || !SystemUtil.isLidClosed(getContext())) {
            animateSideButton(rightButtonLayout, 3, isBottom);
            switchCameraButton.setSoundEffectsEnabled(true);
            if (!switchRecordFacingSupported) {
                rightButtonLayout.animate()
                        .setInterpolator(new AnimationInterpolator(2)).alpha(1.0F)
                        .setDuration(getContext().getResources().getInteger(R.integer.animation_duration_bottom_left_button_show_hide))
                        .withLayer().withStartAction(new BottomPanelRunnable(this, 1));
            }
        }
        ValueAnimator animator = createRecordingPanelAnimator(false);
        animator.addListener(animationEndListener);
        // The overlay must be visible before the animator starts; the animator's own end listener
        // hides it again.
        recordingStartAnimationView.setVisibility(VISIBLE);
        animator.start();
    }

    @Override
    public final void onInsetsChanged(Rect insets) {
        // Inverts the brightness test, so a background that is not bright gets dark button
        // backgrounds.
        rectOverlaps = !LuminanceUtils.isBrightBackground(rightButtonLayout, insets);
        updateButtonBackgrounds(rectOverlaps);
    }

    @Override
    public final void onOrientationChanged(int orientation){
        // Only phone layouts rebuild on an orientation change; other layouts keep their
        // constraints.
        if(SystemUtil.isPhoneLayout(getContext())) {
            boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
            rebuildLayout(isLandscape);
        }
    }

    @Override
    public final void updateLayoutForRotation(int rotation) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        if (this.mode == 0) {
            if (rotation == 3) {
                params.leftToLeft = 0;
                params.rightToRight = -1;
            } else {
                params.leftToLeft = -1;
                params.rightToRight = 0;
            }
        }
        setLayoutParams(params);
    }

    /**
     * Re-inflation happens only when `FeatureFlags.isFoldable2` is set. Phone constraint updates
     * happen afterwards in every case, and non-phone layouts return before them.
     */
    public final void rebuildLayout(boolean isLandscape){
        boolean isPhone = SystemUtil.isPhoneLayout(getContext());
        if (FeatureFlags.isFoldable2) {
            // State is read from the old views before they are removed, because `inflateLayout`
            // replaces every view field.
            int recStartVis = recordingStartLayout.getVisibility();
            int rightBtnVis = rightButtonLayout.getVisibility();
            int recStopVis = recordingPauseStopLayout.getVisibility();
            int galleryBtnVis = galleryButton.getVisibility();
            int snapshotBtnVis = snapshotButton.getVisibility();

            Drawable thumbNail = galleryButton.getDrawable();
            ImageView.ScaleType scaleType = galleryButton.getScaleType();
            boolean switchSoundEnabled = switchCameraButton.isSoundEffectsEnabled();

            // Must come before inflating, or the new children would be added next to the old ones.
            removeAllViews();

            boolean isPhoneTablet = (isPhone && mode == 0);
            inflateLayout(getContext(), isPhoneTablet);

            if(isPhone) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                // With no window manager it falls back to `ROTATION_0`, which anchors the panel on
                // the right in mode 0.
                int rotation = (wm == null) ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
                updateLayoutForRotation(rotation);
            }
            recordingStartLayout.setVisibility(recStartVis);
            rightButtonLayout.setVisibility(rightBtnVis);
            recordingPauseStopLayout.setVisibility(recStopVis);
            galleryButton.setVisibility(galleryBtnVis);
            snapshotButton.setVisibility(snapshotBtnVis);

            galleryButton.setImageDrawable(thumbNail);
            galleryButton.setScaleType(scaleType);
            switchCameraButton.setSoundEffectsEnabled(switchSoundEnabled);

            // Restores the icon and description, since the new views start with the layout's
            // defaults.
            setPauseResumeButtonImage(paused);
            if (rectOverlaps) {
                updateButtonBackgrounds(true);
            }

            // The flex branch resizes the main and side buttons from flex dimensions. The side
            // margin is chosen by whether the pause/stop group was visible: the translate margin
            // while recording and the side margin otherwise. This matches where
            // `animateSideButton` leaves the buttons.
            if (mode != 0) {
                int mainBtnSize = getResources().getDimensionPixelSize(R.dimen.bottom_panel_center_button_size_flex);
                int mainBtnGroupWidth = getResources().getDimensionPixelSize(R.dimen.bottom_panel_center_button_group_width_flex);
                int sideBtnSize = getResources().getDimensionPixelSize(R.dimen.bottom_panel_side_button_size_flex);
                int mainIconSize = getResources().getDimensionPixelSize(R.dimen.bottom_panel_inside_icon_size_flex);
                int mainBtnEndMargin = getResources().getDimensionPixelSize(R.dimen.bottom_panel_inside_icon_margin_flex);

                setSize(recordingStartLayout, mainBtnSize, mainBtnSize);
                setSize(recordingPauseResumeButton, mainBtnSize, mainBtnSize);
                setSize(recordingStopButton, mainBtnSize, mainBtnSize);
                setSize(recordingPauseStopLayout, mainBtnGroupWidth, mainBtnSize);
                setSize(recordingStartAnimationView, mainBtnGroupWidth, mainBtnSize);
                setSize(leftButtonLayout, sideBtnSize, sideBtnSize);
                setSize(rightButtonLayout, sideBtnSize, sideBtnSize);
                setSize(recordingPauseResumeIcon, mainIconSize, mainIconSize);
                setSize(recordingStopIcon, mainIconSize, mainIconSize);

                setMargins(recordingPauseResumeIcon, 0, 0, mainBtnEndMargin, 0);
                setMargins(recordingStopIcon, mainBtnEndMargin, 0, 0, 0);

                int sideMargin;
                if(recStopVis == View.VISIBLE){
                    sideMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_side_button_translate_margin_flex);
                } else {
                    sideMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_side_button_side_margin_flex);
                }
                setMargins(leftButtonLayout, 0, 0, sideMargin, 0);
                setMargins(rightButtonLayout, sideMargin, 0, 0, 0);
            } else {
                // In mode 0, margins are set only while recording; otherwise the inflated layout's
                // own margins stay. The stacked tablet layout spaces the buttons vertically with
                // top/bottom margins, and the other layout uses left/right margins.
                if (recStopVis == View.VISIBLE) {
                    int defaultSideBtnMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_side_button_translate_margin);
                    if (isPhoneTablet) {
                        setMargins(leftButtonLayout, 0, defaultSideBtnMargin, 0, 0);
                        setMargins(rightButtonLayout, 0, 0, 0, defaultSideBtnMargin);
                    } else {
                        setMargins(leftButtonLayout, 0, 0, defaultSideBtnMargin, 0);
                        setMargins(rightButtonLayout, defaultSideBtnMargin, 0, 0, 0);
                    }
                }
            }
        }
        if (!isPhone) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        // Flex constrains the panel between two guidelines. Portrait width 0 means
        // match-constraint, so the panel fills the space between them; landscape uses a fixed
        // width, and mode 1 gets the capture-view bottom margin.
        if (mode != 0) {
            params.leftToLeft = -1;
            params.rightToRight = -1;
            params.leftToRight = R.id.base_menu_left_guideline;
            params.rightToLeft = R.id.base_menu_right_guideline;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.height = getResources().getDimensionPixelSize(R.dimen.bottom_panel_area_height);
            if (isLandscape) {
                params.width = getResources().getDimensionPixelSize(R.dimen.bottom_panel_area_width);
                if (mode == 1) {
                    params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_bottom_margin_capture_view);
                } else {
                    params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_bottom_margin_flex);
                }
            } else {
                params.width = 0;
                params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_bottom_margin_flex);
            }
        } else {
            params.leftToRight = -1;
            params.rightToLeft = -1;
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_end_margin);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_end_margin);
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_bottom_margin);
            // -2 is `WRAP_CONTENT`; the height takes the area-width dimension.
            params.width = -2;
            params.height = getResources().getDimensionPixelSize(R.dimen.bottom_panel_area_width);
        }
        setLayoutParams(params);
    }

    @Override
    public final void setButtonsAlpha(float alpha){
        // Phone layouts return without changing any alpha.
        if (SystemUtil.isPhoneLayout(getContext())) {
            return;
        }

        ViewAnimUtil.applyAlpha(switchCameraButton, alpha);
        ViewAnimUtil.applyAlpha(galleryButton, alpha);
        ViewAnimUtil.applyAlpha(recordingPauseResumeIcon, alpha);
        ViewAnimUtil.applyAlpha(recordingStopIcon, alpha);
        ViewAnimUtil.applyAlpha(snapshotButton, alpha);
    }

    @Override
    public ImageView getImageThumbnailView(){
        return galleryButton;
    }

    @Override
    public final void setMode(int mode){
        // The new mode must be stored before `rebuildLayout`, which reads it throughout.
        this.mode = mode;
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        rebuildLayout(isLandscape);
    }

    @Override
    public void setRecordingButtonEnabled(boolean enabled){
        // Only the alpha changes; the click listener stays in place.
        recordingStartButton.setAlpha(enabled ? 1.0F : 0.4F);
    }

    @Override
    public void setSwitchRecordFacingSupported(boolean enabled){
        switchRecordFacingSupported = enabled;
    }

    /**
     * `isFadeOut` true animates 1 to 0; false animates 0 to 1. Each value goes to the update
     * listener, and when it ends the start-animation overlay is set invisible.
     */
    public final ValueAnimator createRecordingPanelAnimator(boolean isFadeOut){
        ValueAnimator animator = isFadeOut ? ValueAnimator.ofFloat(1.0F, 0.0F) : ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new ListItemHelper(2, this));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Callers show the overlay before starting; it is needed only while the panel
                // animates.
                recordingStartAnimationView.setVisibility(INVISIBLE);
            }
        });
        return animator;
    }

    /**
     * Passing `this` as root attaches the inflated children to the panel and returns the panel, so
     * each `findViewById` searches the new children. Each clickable button gets a
     * `BottomPanelClickListener` with its own index, 0 to 5.
     */
    public final void inflateLayout(Context context, boolean isPhoneTablet){
        View inflatedView;
        if (isPhoneTablet) {
            inflatedView = inflate(context, R.layout.bottom_panel_layout_tablet, this);
        } else {
            inflatedView = inflate(context, R.layout.bottom_panel_layout, this);
        }

        recordingStartLayout = inflatedView.findViewById(R.id.recording_start_button_layout);
        leftButtonLayout = inflatedView.findViewById(R.id.left_button_layout);
        rightButtonLayout = inflatedView.findViewById(R.id.right_button_layout);
        recordingPauseStopLayout = inflatedView.findViewById(R.id.recording_pause_stop_button_layout);
        galleryButton = inflatedView.findViewById(R.id.gallery_button);
        galleryButton.setOnClickListener(new BottomPanelClickListener(this, 0));

        switchCameraButton = inflatedView.findViewById(R.id.switch_camera_button);
        switchCameraButton.setOnClickListener(new BottomPanelClickListener(this, 1));

        recordingStartButton = inflatedView.findViewById(R.id.recording_start_bg_button);
        recordingStartButton.setOnClickListener(new BottomPanelClickListener(this, 2));
        recordingStopButton = inflatedView.findViewById(R.id.recording_stop_right_bg_button);
        recordingStopButton.setOnClickListener(new BottomPanelClickListener(this, 3));
        recordingStopIcon = inflatedView.findViewById(R.id.recording_stop_icon);
        recordingPauseResumeButton = inflatedView.findViewById(R.id.recording_pause_resume_left_bg_button);
        recordingPauseResumeButton.setOnClickListener(new BottomPanelClickListener(this, 4));
        recordingPauseResumeIcon = inflatedView.findViewById(R.id.recording_pause_resume_icon);
        snapshotButton = inflatedView.findViewById(R.id.snapshot_button);
        snapshotButton.setOnClickListener(new BottomPanelClickListener(this, 5));
        recordingStartAnimationView = inflatedView.findViewById(R.id.recording_start_animation_view);

        // On an under-display-camera device with the lid closed, the right button layout starts
        // invisible; `showButtons` checks the same condition before showing it.
        if (FeatureFlags.isUnderDisplayCamera) {
            if (SystemUtil.isLidClosed(getContext())) {
                rightButtonLayout.setVisibility(INVISIBLE);
            }
        }
    }
}
