/*
 * Compound view with undo and redo buttons and a background whose drawable follows the luminance
 * of the area beneath it. A tap starts a press animation with performUndo or performRedo as its
 * callback, and those finish the animation and call the presenter. A long press goes straight to
 * the presenter. Layout depends on AppState. With flex enabled, the default layout is applied on
 * attach and on orientation change, and horizontal anchoring follows display rotation. Otherwise
 * tablets choose a bottom margin from the layout mode, the orientation and the presenter's aspect
 * ratio. setPresenter must be called before any click or ratio-based margin update.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.beltetra.R;

import config.AppState;

import device.DeviceUtil;

import util.LuminanceUtils;
import util.ViewAnimUtil;

import contract.UndoRedoPresenter;
import contract.UndoRedoView;

public class UndoRedoButton extends ConstraintLayout implements UndoRedoView, View.OnClickListener, View.OnLongClickListener {
    /**
     * These are the layout modes compared in updateBottomMargin and onDisplayRotation. Any other
     * value falls through to the ratio-based margins on tablets.
     */
    private static final int DEFAULT = 0;
    private static final int CAPTURE_VIEW = 1;
    private ConstraintLayout background;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private UndoRedoPresenter presenter;
    private int layoutMode = DEFAULT;

    public UndoRedoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = inflate(context, R.layout.undo_redo_button_layout, this);
        background = rootView.findViewById(R.id.undo_redo_button_bg);
        undoButton = rootView.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(this);
        undoButton.setOnLongClickListener(this);
        redoButton = rootView.findViewById(R.id.redo_button);
        redoButton.setOnClickListener(this);
        redoButton.setOnLongClickListener(this);
    }

    private void performUndo(){
        ViewAnimUtil.finishPressAnimation(undoButton);
        presenter.undo();
    }

    private void performRedo(){
        ViewAnimUtil.finishPressAnimation(redoButton);
        presenter.redo();
    }

    private void applyDefaultLayout() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Clearing the left and right sibling anchors leaves horizontal placement to the parent
        // constraints.
        lp.leftToRight = LayoutParams.UNSET;
        lp.rightToLeft = LayoutParams.UNSET;
        // The end-margin dimension is used on both sides, so the inset is the same whichever edge
        // the view is anchored to.
        lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.undo_redo_button_layout_end_margin);
        lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.undo_redo_button_layout_end_margin);
        lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.undo_redo_button_layout_bottom_margin);
        setLayoutParams(lp);
    }

    @Override
    public void setLayoutMode(int mode) {
        layoutMode = mode;
        // Margins are recomputed from the current configuration only when orientation awareness is
        // on. Otherwise the new mode takes effect at the next margin update.
        if (AppState.isOrientationAware) {
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            updateBottomMargin(isLandscape);
        }
    }

    @Override
    public void updateBackground(Rect frame) {
        if(LuminanceUtils.isLight(background, frame)) {
            background.setBackgroundResource(R.drawable.undo_redo_button_background);
        } else {
            background.setBackgroundResource(R.drawable.undo_redo_button_background_dark);
        }
    }

    @Override
    public void updateBottomMargin(boolean isLandscape) {
        if(DeviceUtil.isTablet(getContext())) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
            // Branch order matters. DEFAULT always wins, and CAPTURE_VIEW gets its own margin only
            // in landscape. Every other case, including CAPTURE_VIEW in portrait, is sized by the
            // presenter's ratio, checking 1:1 first, then 16:9, then falling back to the full
            // margin.
            if(layoutMode == DEFAULT) {
                lp.bottomMargin = getResources()
                        .getDimensionPixelOffset(R.dimen.undo_redo_button_layout_bottom_margin);
            } else if (isLandscape && layoutMode == CAPTURE_VIEW) {
                lp.bottomMargin = getResources()
                        .getDimensionPixelOffset(R.dimen.undo_redo_button_layout_bottom_margin_capture_view);
            } else if (presenter.isRatioOneToOne()) {
                lp.bottomMargin = getResources()
                        .getDimensionPixelOffset(R.dimen.undo_redo_button_layout_bottom_margin_flex_1_1);
            } else if (presenter.isRatio16To9()) {
                lp.bottomMargin = getResources()
                        .getDimensionPixelOffset(R.dimen.undo_redo_button_layout_bottom_margin_flex_16_9);
            } else {
                lp.bottomMargin = getResources()
                        .getDimensionPixelOffset(R.dimen.undo_redo_button_layout_bottom_margin_flex_full);
            }
            setLayoutParams(lp);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // With flex enabled, an orientation change resets the view to the default layout instead
        // of adjusting the tablet bottom margin.
        if (AppState.isFlexEnabled) {
            applyDefaultLayout();
        } else {
            updateBottomMargin(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onDisplayRotation(int rotation) {
        if (!AppState.isFlexEnabled) return;

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)getLayoutParams();
        if (layoutMode == DEFAULT) {
            // In DEFAULT mode the view is pinned to the parent's left edge at ROTATION_270 and to
            // its right edge at every other rotation. Other modes keep their constraints, but the
            // layout params are still re-applied.
            if (rotation == Surface.ROTATION_270) {
                lp.leftToLeft = LayoutParams.PARENT_ID;
                lp.rightToRight = LayoutParams.UNSET;
            } else {
                lp.leftToLeft = LayoutParams.UNSET;
                lp.rightToRight = LayoutParams.PARENT_ID;
            }
        }
        setLayoutParams(lp);
    }

    @Override
    public void setButtonsAlpha(float alpha) {
        // On tablets this call is ignored and the buttons' alpha is left as it is.
        if(DeviceUtil.isTablet(getContext())) {
            return;
        }
        ViewAnimUtil.applyAlpha(redoButton, alpha);
        ViewAnimUtil.applyAlpha(undoButton, alpha);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (AppState.isFlexEnabled) {
            applyDefaultLayout();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.undo_button:
                ViewAnimUtil.playPressAnimation(undoButton, this::performUndo);
                break;
            case R.id.redo_button:
                ViewAnimUtil.playPressAnimation(redoButton, this::performRedo);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()){
            case R.id.undo_button:
               // The presenter's result tells the framework whether the long press was consumed.
               // Any other view reports false.
               return presenter.onUndoLongPress();
            case R.id.redo_button:
               return presenter.onRedoLongPress();
            default:
                return false;
        }
    }

    @Override
    public void setRedoButtonEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
        // A disabled button is dimmed to 40% opacity as well as made non-clickable.
        redoButton.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void setUndoButtonEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
        undoButton.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void setPresenter(UndoRedoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }
}
