/*
 * Hosts the pen options panel: a grid of pen types, a color and stroke panel with a seek bar, a
 * stamp popup, a sound toggle and a back button. It inflates a tablet or phone layout once and
 * forwards every touch, click and seek-bar event to the presenter given through setPresenter. That
 * presenter then drives the panel back through the view interface methods. On tablets,
 * setScreenMode, onOrientationChanged and onLayout all run updatePenLayout, which rewrites every
 * child's constraints for either the default side layout or the flex bottom layout, then
 * updateBottomMargins. When the screen insets change, the light or dark backgrounds are chosen
 * again from the brightness behind each control.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.R;
import com.samsung.android.sdk.SemCompat;

import pen.PenSettings;

import config.AppState;

import stamp.StampDataProvider;

import color.ColorDataProvider;

import app.capture.PenTypeAdapter;

import decoration.PenTypeItemDecoration;

import device.DeviceUtil;

import util.LuminanceUtils;
import util.ViewAnimUtil;

import contract.PenPresenter;
import contract.PenDrawerView;

/**
 * Keeps the current screen mode and the last system insets as shared state; each layout and
 * background update reads both of them at call time rather than caching the result.
 */
public class PenDrawer extends ConstraintLayout implements PenDrawerView {
    private static final String TAG = "PenDrawer";

    /**
     * This Rect is never replaced; onInsetsChanged copies new values into it with set, so every
     * luminance check passes this same instance.
     */
    private final Rect systemInsets = new Rect();

    /**
     * Stays null until setPresenter runs. The touch, click and seek-bar callbacks and the flex
     * branch of updateBottomMargins all dereference it, so they must not fire earlier.
     */
    private PenPresenter presenter;

    private ConstraintLayout penTypeRecyclerLayout;
    private RecyclerView penTypeRecyclerView;
    private PenTypeAdapter penTypeAdapter;
    /**
     * Read from the adapter after loadPenTypes. It is the column count of the first grid and the
     * item count used in the spacing formula.
     */
    private int penTypeSpanCount;
    private ConstraintLayout colorStrokeLayout;
    private ColorPopup colorPopup;
    private StampPopup stampPopup;
    private StrokeSeekBar strokeSeekBar;
    private ImageButton soundButton;
    private RelativeLayout actionBarLayout;
    private ImageButton backButton;
    // 0 is the default mode; any other value selects the flex layout, 2 being its wide variant
    private int screenMode = 0;

    /**
     * Passes both seek-bar callbacks to the presenter unchanged; initView registers it with
     * setEventListener.
     */
    private StrokeSeekBar.StrokeListener strokeListener = new StrokeSeekBar.StrokeListener() {
        @Override
        public void onProgressChanged(int position) {
            PenDrawer.this.presenter.onStrokeProgressChanged(position);
        }

        @Override
        public void onStrokeWidthChanged(float value, boolean fromUser) {
            PenDrawer.this.presenter.onStrokeWidthChanged(value, fromUser);
        }
    };

    /**
     * The tablet check runs only once here to pick the layout resource, so a later change in that
     * result does not reinflate the view.
     */
    public PenDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, DeviceUtil.isTablet(context));
    }

    /**
     * The presenter's return value decides whether this touch counts as consumed and stops here.
     */
    private boolean onColorStrokeTouch(View view, MotionEvent event) {
        return this.presenter.onPanelTouch(view, event);
    }

    /**
     * Uses the same presenter handler as the color panel, so the presenter tells the two panels
     * apart only by the view argument.
     */
    private boolean onStampPopupTouch(View view, MotionEvent event) {
        return this.presenter.onPanelTouch(view, event);
    }

    /**
     * The toggle is not called from the click itself; resetSoundButton goes in as the animation
     * callback, so the sound state changes only when ViewAnimUtil invokes it.
     */
    private void onSoundButtonClick(View view) {
        ViewAnimUtil.playClickAnimation(this.soundButton, () -> PenDrawer.this.resetSoundButton());
    }

    /**
     * The click animation state is reset before the presenter toggles the sound.
     */
    private void resetSoundButton() {
        ViewAnimUtil.resetClickAnimation(this.soundButton);
        PenPresenter penPresenter = this.presenter;
        penPresenter.togglePenSound();
    }

    private void onBackButtonClick(View view) {
        this.presenter.onBackButtonClicked();
    }

    /**
     * Used only when the flex layout is not supported: in that case the action bar's top margin is
     * the only thing that follows the screen mode.
     */
    private void updateActionBarMargin() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.actionBarLayout.getLayoutParams();
        if (this.screenMode != 0) {
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.quick_settings_top_margin_flex);
        } else {
            params.topMargin = 0;
        }
        this.actionBarLayout.setLayoutParams(params);
    }

    /**
     * This does work only on tablets. It fetches the params of the drawer and of each child, edits
     * them in place for the flex branch (screenMode != 0) or the default branch, and writes them
     * all back at the end. Here -1 is the unset constraint, 0 as a target is the parent, width -1
     * and -2 are match-parent and wrap-content, and width 0 means match constraints.
     */
    private void updatePenLayout() {
        if (DeviceUtil.isTablet(getContext())) {
            Log.d(TAG, "updatePenLayout");
            // Runs before the drawer's params are fetched, so the horizontal anchors it sets are
            // in the same params object that is edited and set again below.
            setDrawerSide(DeviceUtil.getDrawerSide(getContext()));
            ConstraintLayout.LayoutParams penDrawerLayoutParam = (ConstraintLayout.LayoutParams) getLayoutParams();
            ConstraintLayout.LayoutParams penTypeRecyclerLayoutParam = (ConstraintLayout.LayoutParams) this.penTypeRecyclerLayout.getLayoutParams();
            ConstraintLayout.LayoutParams penTypeRecyclerViewParam = (ConstraintLayout.LayoutParams) this.penTypeRecyclerView.getLayoutParams();
            ConstraintLayout.LayoutParams colorStrokeLayoutParam = (ConstraintLayout.LayoutParams) this.colorStrokeLayout.getLayoutParams();
            ConstraintLayout.LayoutParams colorPopupParam = (ConstraintLayout.LayoutParams) this.colorPopup.getLayoutParams();
            ConstraintLayout.LayoutParams stampPopupParam = (ConstraintLayout.LayoutParams) this.stampPopup.getLayoutParams();
            ConstraintLayout.LayoutParams seekBarParam = (ConstraintLayout.LayoutParams) this.strokeSeekBar.getLayoutParams();
            ConstraintLayout.LayoutParams soundButtonParam = (ConstraintLayout.LayoutParams) this.soundButton.getLayoutParams();
            ConstraintLayout.LayoutParams actionBarLayoutParam = (ConstraintLayout.LayoutParams) this.actionBarLayout.getLayoutParams();
            // Only the back button's size and margins change, so a plain margin params cast is
            // enough here.
            ViewGroup.MarginLayoutParams backButtonParam = (ViewGroup.MarginLayoutParams) this.backButton.getLayoutParams();
            if (this.screenMode != 0) {
                // Flex layout: the drawer stretches between the guidelines that setDrawerSide sets
                // and sits on top of the bottom panel. The pen types become a full-width row, with
                // the color, stroke and stamp panels stacked above that row.
                penDrawerLayoutParam.width = 0;
                penDrawerLayoutParam.bottomToTop = R.id.bottom_panel_layout;
                penDrawerLayoutParam.bottomToBottom = -1;
                penTypeRecyclerLayoutParam.setMarginStart(0);
                penTypeRecyclerLayoutParam.width = -1;
                penTypeRecyclerLayoutParam.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pen_drawer_bottom_margin_flex);
                penTypeRecyclerLayoutParam.height = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_height);
                penTypeRecyclerLayoutParam.endToEnd = 0;
                penTypeRecyclerViewParam.width = -1;
                penTypeRecyclerViewParam.height = -2;
                int padding = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_horizontal_padding);
                int verticalPadding = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_vertical_padding_flex);
                this.penTypeRecyclerView.setPadding(padding, verticalPadding, padding, verticalPadding);
                // Gives the flex color panel its bottom padding and light background;
                // updateColorPanelBackground may later swap in the dark drawable.
                this.colorStrokeLayout.setPaddingRelative(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.pen_color_stroke_bg_bottom_padding));
                this.colorStrokeLayout.setBackground(getContext().getDrawable(R.drawable.color_panel_background));
                colorStrokeLayoutParam.width = getResources().getDimensionPixelSize(R.dimen.pen_color_stroke_bg_width_flex);
                colorStrokeLayoutParam.height = getResources().getDimensionPixelSize(R.dimen.pen_color_stroke_bg_height);
                colorStrokeLayoutParam.topToTop = -1;
                colorStrokeLayoutParam.bottomToTop = R.id.pen_type_recycler_layout;
                colorStrokeLayoutParam.bottomToBottom = -1;
                colorStrokeLayoutParam.startToEnd = -1;
                colorStrokeLayoutParam.startToStart = 0;
                colorStrokeLayoutParam.endToEnd = 0;
                colorPopupParam.width = -1;
                colorPopupParam.topToTop = -1;
                colorPopupParam.endToEnd = 0;
                stampPopupParam.width = -1;
                stampPopupParam.height = -2;
                stampPopupParam.topToTop = -1;
                stampPopupParam.bottomToTop = R.id.pen_type_recycler_layout;
                stampPopupParam.bottomToBottom = -1;
                stampPopupParam.startToEnd = -1;
                stampPopupParam.startToStart = 0;
                stampPopupParam.endToEnd = 0;
                // In flex mode the seek bar sits directly above the color popup, not beside it.
                seekBarParam.topToTop = -1;
                seekBarParam.bottomToTop = R.id.color_popup_layout;
                seekBarParam.bottomToBottom = -1;
                seekBarParam.startToEnd = -1;
                seekBarParam.startToStart = 0;
                seekBarParam.endToEnd = 0;
                soundButtonParam.setMarginStart(0);
                soundButtonParam.setMarginEnd(
                        getResources().getDimensionPixelSize(R.dimen.pen_sound_button_start_margin_flex));
                soundButtonParam.bottomToTop = R.id.pen_type_recycler_layout;
                soundButtonParam.bottomToBottom = -1;
                soundButtonParam.startToStart = -1;
                soundButtonParam.endToEnd = 0;
                actionBarLayoutParam.topMargin = 0;
                backButtonParam.width = getResources().getDimensionPixelSize(R.dimen.quick_settings_button_size_flex);
                backButtonParam.height = getResources().getDimensionPixelSize(R.dimen.quick_settings_button_size_flex);
                backButtonParam.setMarginStart(
                        getResources().getDimensionPixelOffset(R.dimen.pen_actionbar_btn_start_margin_flex));
                // On wide screens the drawer, pen row and popups take the fixed bottom-panel width
                // instead of stretching across the screen.
                if (DeviceUtil.isWideScreen(getContext())) {
                    int width = getResources().getDimensionPixelOffset(R.dimen.bottom_panel_area_width);
                    penDrawerLayoutParam.width = width;
                    penTypeRecyclerViewParam.width = width;
                    colorPopupParam.width = width;
                    stampPopupParam.width = width;
                    // In mode 2 on a wide screen the color panel loses its background and padding,
                    // and updateColorPanelBackground returns early for this case, so it stays
                    // bare. The stamp popup narrows, the sound button aligns to the pen row's end,
                    // and the action bar moves down.
                    if (this.screenMode == 2) {
                        this.colorStrokeLayout.setPaddingRelative(0, 0, 0, 0);
                        this.colorStrokeLayout.setBackground(null);
                        stampPopupParam.width = getResources().getDimensionPixelSize(R.dimen.pen_color_stroke_bg_width_flex);
                        soundButtonParam.endToEnd = R.id.pen_type_recycler_layout;
                        actionBarLayoutParam.topMargin = getResources().getDimensionPixelOffset(
                                R.dimen.quick_settings_top_margin_flex);
                        backButtonParam.setMarginStart(0);
                    }
                }
            } else {
                // Default layout: the drawer wraps its content at the parent's bottom. The pen
                // types form a column, and the color panel and stamp popup are centered on that
                // column's height and placed at its end. The seek bar spans the parent's height at
                // the end of the color popup.
                penDrawerLayoutParam.width = -2;
                penDrawerLayoutParam.bottomToTop = -1;
                penDrawerLayoutParam.bottomToBottom = 0;
                penTypeRecyclerLayoutParam.setMarginStart(
                        getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_start_margin));
                penTypeRecyclerLayoutParam.width = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_width_tablet);
                penTypeRecyclerLayoutParam.height = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_height_tablet);
                penTypeRecyclerLayoutParam.bottomMargin = getResources().getDimensionPixelSize(R.dimen.pen_drawer_bottom_margin);
                penTypeRecyclerLayoutParam.endToEnd = -1;
                penTypeRecyclerViewParam.width = -2;
                penTypeRecyclerViewParam.height = -1;
                // The column is pinned to the parent's top only on wide screens; otherwise the top
                // constraint is unset.
                if (DeviceUtil.isWideScreen(getContext())) {
                    penTypeRecyclerViewParam.topToTop = 0;
                } else {
                    penTypeRecyclerViewParam.topToTop = -1;
                }
                int verticalPadding = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_vertical_padding);
                this.penTypeRecyclerView.setPadding(0, verticalPadding, 0, verticalPadding);
                this.colorStrokeLayout.setPaddingRelative(0, 0, 0, 0);
                this.colorStrokeLayout.setBackground(null);
                colorStrokeLayoutParam.width = -2;
                colorStrokeLayoutParam.height = getResources().getDimensionPixelSize(R.dimen.pen_color_stroke_bg_width);
                colorStrokeLayoutParam.topToTop = R.id.pen_type_recycler_layout;
                colorStrokeLayoutParam.bottomToTop = -1;
                colorStrokeLayoutParam.bottomToBottom = R.id.pen_type_recycler_layout;
                colorStrokeLayoutParam.startToEnd = R.id.pen_type_recycler_layout;
                colorStrokeLayoutParam.startToStart = -1;
                colorStrokeLayoutParam.endToEnd = -1;
                colorPopupParam.width = -2;
                colorPopupParam.topToTop = 0;
                colorPopupParam.endToEnd = -1;
                stampPopupParam.width = -2;
                stampPopupParam.height = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_height_tablet);
                stampPopupParam.topToTop = R.id.pen_type_recycler_layout;
                stampPopupParam.bottomToTop = -1;
                stampPopupParam.bottomToBottom = R.id.pen_type_recycler_layout;
                stampPopupParam.startToEnd = R.id.pen_type_recycler_layout;
                stampPopupParam.startToStart = -1;
                stampPopupParam.endToEnd = -1;
                seekBarParam.topToTop = 0;
                seekBarParam.bottomToTop = -1;
                seekBarParam.bottomToBottom = 0;
                seekBarParam.startToEnd = R.id.color_popup_layout;
                seekBarParam.startToStart = -1;
                seekBarParam.endToEnd = -1;
                soundButtonParam.setMarginStart(
                        getResources().getDimensionPixelSize(R.dimen.pen_sound_button_start_margin));
                soundButtonParam.setMarginEnd(0);
                soundButtonParam.startToStart = 0;
                soundButtonParam.endToEnd = -1;
                soundButtonParam.bottomToTop = -1;
                soundButtonParam.bottomToBottom = 0;
                actionBarLayoutParam.topMargin = 0;
                backButtonParam.width = getResources().getDimensionPixelSize(R.dimen.quick_settings_button_size);
                backButtonParam.height = getResources().getDimensionPixelSize(R.dimen.quick_settings_button_size);
                backButtonParam.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.pen_actionbar_btn_start_margin));
            }
            // Every edited params object is set back so the new constraints take effect. Then each
            // popup and the seek bar is told whether the flex arrangement is active.
            setLayoutParams(penDrawerLayoutParam);
            this.penTypeRecyclerLayout.setLayoutParams(penTypeRecyclerLayoutParam);
            this.penTypeRecyclerView.setLayoutParams(penTypeRecyclerViewParam);
            this.colorStrokeLayout.setLayoutParams(colorStrokeLayoutParam);
            this.colorPopup.setLayoutParams(colorPopupParam);
            this.colorPopup.updateLayout(this.screenMode != 0);
            this.stampPopup.setLayoutParams(stampPopupParam);
            this.stampPopup.setHorizontal(this.screenMode != 0);
            this.strokeSeekBar.setLayoutParams(seekBarParam);
            this.strokeSeekBar.scheduleScrollTo(this.screenMode != 0);
            this.soundButton.setLayoutParams(soundButtonParam);
            this.actionBarLayout.setLayoutParams(actionBarLayoutParam);
            this.backButton.setLayoutParams(backButtonParam);
        }
        // Runs on every device; updateBottomMargins does its own tablet check.
        updateBottomMargins();
    }

    /**
     * In flex mode the margins come from the presenter's aspect ratio: 1:1 is tested first, then
     * 16:9, and any other ratio uses the full-screen set. This needs a presenter. The default mode
     * clears the panel margins and keeps only the sound button's margin.
     */
    @Override
    public void updateBottomMargins() {
        if (DeviceUtil.isTablet(getContext())) {
            // Only bottom margins are written, so these are held as margin params.
            ViewGroup.MarginLayoutParams colorStrokeParams =
                    (ConstraintLayout.LayoutParams) this.colorStrokeLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams stampPopupParams =
                    (ConstraintLayout.LayoutParams) this.stampPopup.getLayoutParams();
            ViewGroup.MarginLayoutParams soundButtonParams =
                    (ConstraintLayout.LayoutParams) this.soundButton.getLayoutParams();
            if (this.screenMode != 0) {
                if (this.presenter.isRatio1To1()) {
                    colorStrokeParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_color_stroke_bg_bottom_margin_flex_1_1);
                    stampPopupParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_stamp_recycler_bottom_margin_flex_1_1);
                    soundButtonParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_sound_button_bottom_margin_flex_1_1);
                } else if (this.presenter.isRatio16To9()) {
                    colorStrokeParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_color_stroke_bg_bottom_margin_flex_16_9);
                    stampPopupParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_stamp_recycler_bottom_margin_flex_16_9);
                    soundButtonParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_sound_button_bottom_margin_flex_16_9);
                } else {
                    colorStrokeParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_color_stroke_bg_bottom_margin_flex_full);
                    stampPopupParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_stamp_recycler_bottom_margin_flex_full);
                    soundButtonParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.pen_sound_button_bottom_margin_flex_full);
                }
            } else {
                colorStrokeParams.bottomMargin = 0;
                stampPopupParams.bottomMargin = 0;
                soundButtonParams.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.pen_sound_button_bottom_margin);
            }
            this.colorStrokeLayout.setLayoutParams(colorStrokeParams);
            this.stampPopup.setLayoutParams(stampPopupParams);
            this.soundButton.setLayoutParams(soundButtonParams);
        }
    }

    /**
     * Returns early on tablets in the default mode and in mode 2 on a wide screen, where
     * updatePenLayout leaves the panel with no background. Otherwise the light or dark drawable is
     * chosen by how bright the area behind the panel is, given the insets. For example, a phone in
     * any mode or a tablet in flex mode on a narrow screen is always evaluated.
     */
    private void updateColorPanelBackground() {
        if (DeviceUtil.isTablet(getContext())
                && (this.screenMode == 0
                    || (this.screenMode == 2 && DeviceUtil.isWideScreen(getContext())))) {
            return;
        }
        if (LuminanceUtils.isBrightBackground(this.colorStrokeLayout, this.systemInsets)) {
            this.colorStrokeLayout.setBackground(getContext().getDrawable(R.drawable.color_panel_background));
        } else {
            this.colorStrokeLayout.setBackground(getContext().getDrawable(R.drawable.color_panel_background_dark));
        }
    }

    /**
     * Unlike the color panel there is no mode check; the sound button always follows the
     * brightness behind it.
     */
    private void updateSoundButtonBackground() {
        if (LuminanceUtils.isBrightBackground(this.soundButton, this.systemInsets)) {
            this.soundButton.setBackgroundResource(R.drawable.ic_sound_bg);
        } else {
            this.soundButton.setBackgroundResource(R.drawable.ic_sound_bg_dark);
        }
    }

    /**
     * The stamp popup gets the current insets and updates its own colors.
     */
    private void updateStampPopupBounds() {
        this.stampPopup.updateColorScheme(this.systemInsets);
    }

    /**
     * Inflates into this view, so the returned view is this drawer and the lookups find its
     * children. The listeners set here all reach the presenter, which setPresenter supplies
     * afterwards.
     */
    private void initView(Context context, boolean isTablet) {
        View view;
        Log.d(TAG, "initView " + isTablet);
        if (isTablet) {
            view = inflate(context, R.layout.pen_drawer_layout_tablet, this);
        } else {
            view = inflate(context, R.layout.pen_drawer_layout, this);
        }
        this.actionBarLayout = view.findViewById(R.id.pen_actionbar_layout);
        // Moves the action bar to the end of the child order, so it is drawn above the other
        // panels and offered touches before them.
        this.actionBarLayout.bringToFront();
        this.penTypeRecyclerLayout = view.findViewById(R.id.pen_type_recycler_layout);
        this.penTypeRecyclerView = view.findViewById(R.id.pen_type_recycler_view);
        // The adapter is created here, but the grid layout manager waits for setPresenter, because
        // the column count is known only after the pen types load.
        this.penTypeAdapter = new PenTypeAdapter(getContext());
        this.penTypeRecyclerView.setAdapter(this.penTypeAdapter);
        this.colorStrokeLayout = view.findViewById(R.id.color_stroke_layout);
        this.colorStrokeLayout.setOnTouchListener((view2, event) -> PenDrawer.this.onColorStrokeTouch(view2, event));
        this.colorPopup = view.findViewById(R.id.color_popup_layout);
        this.stampPopup = view.findViewById(R.id.stamp_popup_layout);
        this.stampPopup.setOnTouchListener((view2, event) -> PenDrawer.this.onStampPopupTouch(view2, event));
        this.strokeSeekBar = view.findViewById(R.id.stroke_seek_layout);
        this.strokeSeekBar.setEventListener(this.strokeListener);
        this.soundButton = view.findViewById(R.id.pen_sound_button);
        this.soundButton.setOnClickListener(view2 -> PenDrawer.this.onSoundButtonClick(view2));
        this.backButton = view.findViewById(R.id.pen_back_button);
        SemCompat.setHoverPopupType(this.backButton, 0);
        // The tooltip repeats the content description so hovering shows the button's label.
        this.backButton.setTooltipText(this.backButton.getContentDescription());
        this.backButton.setOnClickListener(view2 -> PenDrawer.this.onBackButtonClick(view2));
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the drawer's space in the layout; isVisible counts only the exact
        // VISIBLE state.
        setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setPresenter(PenPresenter penPresenter) {
        // The order matters. The adapter is handed over and bound, and the pen types are loaded
        // before the count is read, so the grid gets one column per loaded type. The color and
        // stamp adapters come from the popups, paired with the singleton data providers. Last, the
        // pen at the adapter's selected position is selected, which needs a valid selection after
        // loading.
        this.presenter = penPresenter;
        penPresenter.setPenTypeAdapter(this.penTypeAdapter);
        this.presenter.bindPenTypeAdapter(this.penTypeAdapter);
        this.presenter.loadPenTypes();
        this.penTypeSpanCount = this.penTypeAdapter.getPenTypeCount();
        this.penTypeRecyclerView.setHasFixedSize(true);
        this.penTypeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), this.penTypeSpanCount));
        this.presenter.setColorAdapter(this.colorPopup.getColorAdapter());
        this.presenter.bindColorAdapter(this.colorPopup.getColorAdapter());
        this.presenter.setColorDataProvider(ColorDataProvider.getInstance());
        this.presenter.setStampAdapter(this.stampPopup.getStampAdapter());
        this.presenter.bindStampAdapter(this.stampPopup.getStampAdapter());
        this.presenter.setStampDataProvider(StampDataProvider.getInstance());
        this.presenter.selectPen(this.penTypeAdapter.getItem(this.penTypeAdapter.getSelectedPosition()));
    }

    @Override
    public void setCameraFacing(boolean isRearCamera) {
        this.strokeSeekBar.setCameraFacing(isRearCamera);
    }

    /**
     * Works only on phones; on tablets the call does nothing. setItemAlpha hands the value to the
     * adapter, and the loop applies it to each attached child by its adapter position. The stamp
     * popup gets the same value as a scale.
     */
    @Override
    public void setPanelAlpha(float alpha) {
        if (!DeviceUtil.isTablet(getContext())) {
            ViewAnimUtil.setViewAlpha(this.backButton, alpha);
            ViewAnimUtil.setViewAlpha(this.soundButton, alpha);
            this.penTypeAdapter.setItemAlpha(alpha);
            for (int index = 0; index < this.penTypeRecyclerView.getChildCount(); index++) {
                this.penTypeAdapter.applyItemAlpha(alpha, this.penTypeRecyclerView.getChildAdapterPosition(this.penTypeRecyclerView.getChildAt(index)));
            }
            this.stampPopup.updateScale(alpha);
        }
    }

    @Override
    public void setPenSoundButtonSelected(boolean isSelected) {
        // The description reads as the pen-sound label plus the on or off string. The tooltip is
        // set after it, so it shows the new state.
        this.soundButton.setImageResource(isSelected ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
        this.soundButton.setContentDescription(getContext().getString(R.string.pen_sound)
                + " "
                + getContext().getString(isSelected ? R.string.toast_on : R.string.toast_off));
        SemCompat.setHoverPopupType(this.soundButton, 0);
        this.soundButton.setTooltipText(this.soundButton.getContentDescription());
    }

    @Override
    public boolean isColorPanelVisible() {
        return this.colorStrokeLayout.getVisibility() == VISIBLE;
    }

    @Override
    public void showColorPanel(PenSettings penSettings) {
        this.presenter.prepareColorPanel(penSettings);
        this.strokeSeekBar.setStrokeWidth(penSettings.getStrokeWidth());
        this.colorStrokeLayout.setVisibility(VISIBLE);
        float startY = getResources().getDimension(R.dimen.pen_color_stroke_translation_y);
        ViewAnimUtil.animateTranslationY(this.colorStrokeLayout, startY, 0f, true);
    }

    @Override
    public void hideColorPanel() {
        this.colorStrokeLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void setPenTypeFocus(int position) {
        // The position indexes the currently attached child views, not adapter items; a position
        // with no attached child gives null here.
        this.penTypeRecyclerView.getChildAt(position).requestFocus();
        this.penTypeRecyclerView.getChildAt(position).sendAccessibilityEvent(
                AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    @Override
    public void setPenActionBarVisible(boolean visible) {
        this.actionBarLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void setPenSoundButtonVisible(boolean visible) {
        this.soundButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean isStampPopupVisible() {
        return this.stampPopup.isVisible();
    }

    @Override
    public void showStampPopup(PenSettings penSettings) {
        // The pen is selected before the popup shows, and the popup then slides in by the same
        // distance the color panel uses.
        this.presenter.selectPen(penSettings);
        this.stampPopup.show();
        float startY = getResources().getDimension(R.dimen.pen_color_stroke_translation_y);
        ViewAnimUtil.animateTranslationY(this.stampPopup, startY, 0f, true);
    }

    @Override
    public void closeStampPopup() {
        this.stampPopup.hide();
    }

    @Override
    public void setStampSize(int position) {
        // Only schedules the scroll inside the stamp popup; the position is not applied right
        // away.
        this.stampPopup.scheduleScrollTo(position);
    }

    @Override
    public void setColorPalette(int position) {
        this.colorPopup.scrollToPositionDelayed(position);
    }

    /**
     * In the default mode, side 3 anchors the drawer's right edge to the right guideline and
     * switches to right-to-left, so start and end margins mirror; any other side anchors it to the
     * left guideline. In flex mode the drawer spans both guidelines and stays left-to-right
     * whatever the side.
     */
    @Override
    public void setDrawerSide(int side) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        if (this.screenMode == 0) {
            if (side == 3) {
                setLayoutDirection(LAYOUT_DIRECTION_RTL);
                params.leftToRight = -1;
                params.rightToLeft = R.id.base_menu_right_guideline;
            } else {
                setLayoutDirection(LAYOUT_DIRECTION_LTR);
                params.leftToRight = R.id.base_menu_left_guideline;
                params.rightToLeft = -1;
            }
        } else {
            params.leftToRight = R.id.base_menu_left_guideline;
            params.rightToLeft = R.id.base_menu_right_guideline;
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        setLayoutParams(params);
    }

    @Override
    public void showPenTypeList() {
        // Only phones animate the pen list in; on tablets the list appears without a slide.
        if (!DeviceUtil.isTablet(getContext())) {
            float startY = getResources().getDimension(R.dimen.pen_color_stroke_translation_y);
            ViewAnimUtil.animateTranslationY(this.penTypeRecyclerView, startY, 0f, false);
        }
    }

    @Override
    public void setScreenMode(int screenMode) {
        // The field is stored first because both layout updates read it.
        this.screenMode = screenMode;
        if (AppState.supportsFlexLayout) {
            updatePenLayout();
        } else {
            updateActionBarMargin();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The orientation argument is not read; a full relayout follows, and the drawer side is
        // queried again inside it.
        updatePenLayout();
    }

    @Override
    public void onInsetsChanged(Rect systemInsets) {
        // The values are copied into the shared Rect, then all three brightness-based updates run
        // again against them.
        this.systemInsets.set(systemInsets);
        updateSoundButtonBackground();
        updateColorPanelBackground();
        updateStampPopupBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds changed, because the refresh needs the recycler's measured
        // size and itself edits layout params.
        if (changed) {
            refreshPenTypeRecyclerView();
        }
    }

    /**
     * Re-applies the layout, then rebuilds the pen grid from the recycler's measured size. The
     * spacing is the gap between neighbouring items: the free length minus the item images,
     * divided by the gaps. For example, width 1000, padding 40+40, image 100 and 5 types give
     * (920-500)/4 = 105 px, with integer division dropping any remainder.
     */
    private void refreshPenTypeRecyclerView() {
        Log.d(TAG, "refreshPenTypeRecyclerView");
        int spanCount;
        int spacing;
        for (int i = 0; i < this.penTypeRecyclerView.getItemDecorationCount(); i++) {
            this.penTypeRecyclerView.removeItemDecorationAt(i);
        }
        updatePenLayout();

        int penTypeImageWidth = getResources().getDimensionPixelSize(R.dimen.pen_type_item_image_width);
        if (DeviceUtil.isTablet(getContext())) {
            // The flex row spreads the items across the recycler's width.
            if (this.screenMode != 0) {
                spanCount = this.penTypeSpanCount;
                int horizontalPadding = this.penTypeRecyclerView.getPaddingStart() + this.penTypeRecyclerView.getPaddingEnd();
                int availableWidth = this.penTypeRecyclerView.getWidth() - horizontalPadding;
                spacing = (availableWidth - (penTypeImageWidth * this.penTypeSpanCount)) / (this.penTypeSpanCount - 1);
            } else {
                // The default tablet column uses a single span and spreads the items over the
                // height. The image width serves as each item's height.
                spanCount = 1;
                int verticalPadding = this.penTypeRecyclerView.getPaddingTop() + this.penTypeRecyclerView.getPaddingBottom();
                int availableHeight = this.penTypeRecyclerView.getHeight() - verticalPadding;
                spacing = (availableHeight - (penTypeImageWidth * this.penTypeSpanCount)) / (this.penTypeSpanCount - 1);
            }
        } else {
            spanCount = this.penTypeSpanCount;
            int horizontalPadding = this.penTypeRecyclerView.getPaddingStart() + this.penTypeRecyclerView.getPaddingEnd();
            int availableWidth = this.penTypeRecyclerView.getWidth() - horizontalPadding;
            spacing = (availableWidth - (penTypeImageWidth * this.penTypeSpanCount)) / (this.penTypeSpanCount - 1);
        }
        // This manager replaces the one set in setPresenter. Both scroll directions return false,
        // so the grid stays fixed at its computed size.
        this.penTypeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The decoration gets the same span count and spacing that were just computed, so the gaps
        // match the measured size.
        this.penTypeRecyclerView.addItemDecoration(new PenTypeItemDecoration(spanCount, spacing, false));
    }
}
