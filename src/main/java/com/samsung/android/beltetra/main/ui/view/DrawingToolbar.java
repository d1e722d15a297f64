/*
 * Drawing tools toolbar whose pen, scan, gif, text, eraser, undo and redo buttons are inflated
 * from one of two layouts and wired to shared click listeners. A presenter, set through
 * setPresenter, updates button states through the setter methods. onDisplayModeChanged may
 * re-inflate the buttons, carrying their states across. layoutMode and the screen rotation decide
 * how the toolbar is anchored to the guidelines and the bottom panel. After each layout that
 * changes its bounds, the toolbar compares the main panel's bounds in parent coordinates against
 * the last known rectangle and notifies the registered layoutListeners on any change.
 */
package com.samsung.android.beltetra.main.ui.view;

import util.LuminanceUtils;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.beltetra.ArgConsumer;
import app.camera.util.SystemUtil;
import camera.feature.FeatureFlags;
import app.ui.listeners.PenIconMap;
import app.ui.listeners.ToolbarClickListener;
import app.ui.listeners.ToolbarLongClickListener;
import app.ui.listeners.ViewLayoutChangeListener;

import contract.DrawingToolbarComponent;
import app.contract.DrawingToolbarView;


import com.samsung.android.beltetra.R;
import com.samsung.android.sdk.SemCompat;

import java.util.HashSet;

import util.ViewAnimUtil;
public class DrawingToolbar extends ConstraintLayout implements DrawingToolbarView {

    public DrawingToolbarComponent presenter;

    public static final PenIconMap EMPTY_LISTENER = new PenIconMap();

    public ImageButton eraserButton;
    public ImageButton gifButton;

    public ImageButton penButton;
    public ImageButton redoButton;
    public ImageButton scanButton;
    public ImageButton textButton;
    public ImageButton undoButton;
    public View mainView;
    /**
     * The set of listeners notified from notifyBoundsChanged whenever the main panel's
     * parent-relative bounds change.
     */
    public final HashSet layoutListeners = new HashSet<>();
    /**
     * The last reported bounds of the main panel. It starts at all zeros, so the first layout with
     * any non-zero bounds triggers a notification.
     */
    public final Rect mainBounds = new Rect();

    /**
     * Remembered so that onDisplayModeChanged can reapply the dark backgrounds after it
     * re-inflates the buttons.
     */
    public boolean darkBackground = false;

    public DrawingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateButtons(context, SystemUtil.isPhoneLayout(context));
    }

    @Override
    public final void onInsetsChanged(Rect insets) {
        // The background counts as dark when the luminance check over the inset area does not find
        // it bright.
        boolean z = !LuminanceUtils.isBrightBackground(this, insets);

        darkBackground = z;
        updateBackground(z);
    }

    @Override
    public final void onItemCountChanged(int size) {
        if (SystemUtil.isPhoneLayout(getContext())) {
            updateLayoutParams();
        }
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        // In layoutMode 0 the toolbar is pinned to one guideline only. A rotation value of 3
        // anchors it to the right guideline and sets the layout direction to right-to-left (1).
        // The value -1 clears the opposite constraint, as ConstraintLayout's unset marker. Any
        // other mode pins it between both guidelines, left to right.
        if (layoutMode == 0) {
            if (orientation == 3) {
                setLayoutDirection(1);
                layoutParams.leftToRight = -1;
                layoutParams.rightToLeft = R.id.base_menu_right_guideline;
            } else {
                setLayoutDirection(0);
                layoutParams.leftToRight = R.id.base_menu_left_guideline;
                layoutParams.rightToLeft = -1;
            }
        } else {
            layoutParams.leftToRight = R.id.base_menu_left_guideline;
            layoutParams.rightToLeft = R.id.base_menu_right_guideline;
            setLayoutDirection(0);
        }
        setLayoutParams(layoutParams);
    }

    @Override
    public void setPresenter(DrawingToolbarComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setEraserButtonSelected(boolean selected) {
        eraserButton.setSelected(selected);
    }

    @Override
    public void setGifButtonVisibility(boolean visible) {
        gifButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPenButtonSelected(boolean isSelected) {
        penButton.setSelected(isSelected);
    }

    /**
     * A disabled button is also dimmed to 40% alpha, so the enabled state is visible as well as
     * enforced. setUndoButtonEnabled follows the same rule.
     */
    @Override
    public void setRedoButtonEnabled(boolean enable) {
        redoButton.setEnabled(enable);
        redoButton.setAlpha(enable ? 1.0f : 0.4f);
    }

    @Override
    public void setScanButtonVisibility(boolean visible) {
        scanButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTextButtonVisibility(boolean visible) {
        textButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUndoButtonEnabled(boolean enable) {
        undoButton.setEnabled(enable);
        undoButton.setAlpha(enable ? 1.0f : 0.4f);
    }

    @Override
    public final void onSlide(float slideOffset) {
        if (!SystemUtil.isPhoneLayout(getContext())) {
            ViewAnimUtil.setViewAlpha(penButton, slideOffset);
            ViewAnimUtil.setViewAlpha(scanButton, slideOffset);
            ViewAnimUtil.setViewAlpha(gifButton, slideOffset);
            ViewAnimUtil.setViewAlpha(textButton, slideOffset);
            ViewAnimUtil.setViewAlpha(eraserButton, slideOffset);
            ViewAnimUtil.setViewAlpha(undoButton, slideOffset);
            ViewAnimUtil.setViewAlpha(redoButton, slideOffset);
        }
    }

    /**
     * Set by onDisplayModeChanged, even when no re-inflation happens. Mode 0 selects the
     * side-anchored placement in onOrientationChanged and updateLayoutParams.
     */
    public int layoutMode = 0;

    @Override
    public final void onDisplayModeChanged(int mode) {
        layoutMode = mode;

        if (FeatureFlags.isFoldable2) {
            boolean z = SystemUtil.isPhoneLayout(getContext());

            boolean z2 = z && layoutMode == 0;

            // Keep the button states across re-inflation
            int visibility = scanButton.getVisibility();
            int visibility2 = gifButton.getVisibility();
            int visibility3 = textButton.getVisibility();
            int paddingTop = penButton.getPaddingTop();
            Drawable drawable = penButton.getDrawable();
            boolean isSelected = penButton.isSelected();
            boolean isSelected2 = eraserButton.isSelected();
            boolean isEnabled = undoButton.isEnabled();
            boolean isEnabled2 = redoButton.isEnabled();

            // Removing all views drops the old buttons and their listeners. inflateButtons then
            // reassigns every button field, so the states saved above are the only link to the old
            // state.
            removeAllViews();
            inflateButtons(getContext(), z2);

            if (z) {
                WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
                int rotation = 0;
                if (windowManager != null) {
                    rotation = windowManager.getDefaultDisplay().getRotation();
                }
                // On the phone layout, anchoring is redone with the current display rotation,
                // which falls back to 0 if no WindowManager is available.
                onOrientationChanged(rotation);
            }

            scanButton.setVisibility(visibility);
            gifButton.setVisibility(visibility2);
            textButton.setVisibility(visibility3);
            // Only the top padding was saved, so the same value is applied to all four sides of
            // the pen button.
            penButton.setPadding(paddingTop, paddingTop, paddingTop, paddingTop);
            penButton.setImageDrawable(drawable);
            setPenButtonSelected(isSelected);
            setEraserButtonSelected(isSelected2);
            setUndoButtonEnabled(isEnabled);
            setRedoButtonEnabled(isEnabled2);

            // Only the dark backgrounds are reapplied, so a dark background survives the swap to
            // new button views.
            if (darkBackground) {
                updateBackground(true);
            }

            if (z) {
                updateLayoutParams();
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            notifyBoundsChanged();
        }
    }

    /**
     * Inflates into this view and rebinds every button field and listener. The mainView layout
     * listener makes bounds changes reach notifyBoundsChanged. Each button's tooltip is its
     * content description, and the click listener code 0 to 6 tells the shared listener class
     * which button was pressed.
     */
    public final void inflateButtons(Context context, boolean isPhoneLayout) {
        if (isPhoneLayout) {
            inflate(context, R.layout.drawing_toolbar_layout_tablet, this);
        } else {
            inflate(context, R.layout.drawing_toolbar_layout, this);
        }
        mainView = findViewById(R.id.drawing_toolbar_main);
        mainView.addOnLayoutChangeListener(new ViewLayoutChangeListener(1, this));
        penButton = findViewById(R.id.button_pen);
        SemCompat.setHoverPopupType(penButton, 0);
        penButton.setTooltipText(penButton.getContentDescription());
        penButton.setOnClickListener(new ToolbarClickListener(this, 0));
        scanButton = findViewById(R.id.button_scan);
        SemCompat.setHoverPopupType(scanButton, 0);
        scanButton.setTooltipText(scanButton.getContentDescription());
        scanButton.setOnClickListener(new ToolbarClickListener(this, 1));
        gifButton = findViewById(R.id.button_gif);
        // Unless FeatureFlags.isNotChina is set, the gif button is set to GONE (8) and gets no
        // click listener, tooltip or hover setting.
        if (FeatureFlags.isNotChina) {
            SemCompat.setHoverPopupType(gifButton, 0);
            gifButton.setTooltipText(gifButton.getContentDescription());
            gifButton.setOnClickListener(new ToolbarClickListener(this, 2));
        } else {
            gifButton.setVisibility(8);
        }
        textButton = findViewById(R.id.button_text);
        SemCompat.setHoverPopupType(textButton, 0);
        textButton.setTooltipText(textButton.getContentDescription());
        textButton.setOnClickListener(new ToolbarClickListener(this, 3));
        eraserButton = findViewById(R.id.button_eraser);
        SemCompat.setHoverPopupType(eraserButton, 0);
        eraserButton.setTooltipText(eraserButton.getContentDescription());
        eraserButton.setOnClickListener(new ToolbarClickListener(this, 4));
        undoButton = findViewById(R.id.button_undo);
        undoButton.setOnClickListener(new ToolbarClickListener(this, 5));
        undoButton.setOnLongClickListener(new ToolbarLongClickListener(0, this));
        redoButton = findViewById(R.id.button_redo);
        redoButton.setOnClickListener(new ToolbarClickListener(this, 6));
        redoButton.setOnLongClickListener(new ToolbarLongClickListener(1, this));
    }

    public final void notifyBoundsChanged() {
        // Converts the main panel's bounds into the parent's coordinates by adding this view's
        // offset. For example, a toolbar left of 40 and a panel left of 12 give 52. The listeners
        // run only when at least one edge differs from mainBounds, which is updated before they
        // are called.
        int mainLeft = this.mainView.getLeft() + getLeft();
        int mainTop = this.mainView.getTop() + getTop();
        int mainRight = this.mainView.getRight() + getLeft();
        int mainBottom = this.mainView.getBottom() + getTop();

        Rect rect = this.mainBounds;
        boolean z = true;

        if (!(rect.left == mainLeft && rect.top == mainTop && rect.right == mainRight && rect.bottom == mainBottom)) {
            rect.set(mainLeft, mainTop, mainRight, mainBottom);
            z = false;
        }
        if (!z) {
            layoutListeners.forEach(new ArgConsumer(6, this));
        }
    }

    /**
     * Swaps the panel background and the pen and eraser button selectors between their dark and
     * light drawables. The other buttons keep their backgrounds.
     */
    public final void updateBackground(boolean darkBg) {
        findViewById(R.id.drawing_toolbar_main).setBackground(getContext().getDrawable(darkBg ? R.drawable.drawing_toolbar_background_dark : R.drawable.drawing_toolbar_background));
        penButton.setBackground(getContext().getDrawable(darkBg ? R.drawable.toolbar_button_bg_selector_dark : R.drawable.toolbar_button_bg_selector));
        eraserButton.setBackground(getContext().getDrawable(darkBg ? R.drawable.toolbar_button_bg_selector_dark : R.drawable.toolbar_button_bg_selector));
    }

    public final void updateLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();

        // A non-zero mode places the toolbar just above the bottom panel with no side margins and
        // the flex bottom margin. Mode 0 centres it vertically on the bottom panel, by tying top
        // to top and bottom to bottom, with equal side margins.
        if (layoutMode != 0) {
            layoutParams.topToTop = -1;
            layoutParams.bottomToTop = R.id.bottom_panel_layout;
            layoutParams.bottomToBottom = -1;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_background_bottom_margin_flex);
        } else {
            layoutParams.topToTop = R.id.bottom_panel_layout;
            layoutParams.bottomToTop = -1;
            layoutParams.bottomToBottom = R.id.bottom_panel_layout;
            layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_background_start_margin_tablet);
            layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_background_start_margin_tablet);
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.drawing_toolbar_background_bottom_margin);
        }
        setLayoutParams(layoutParams);
    }
}
