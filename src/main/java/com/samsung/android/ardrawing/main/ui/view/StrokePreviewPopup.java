/*
 * Shows a size preview for the pen stroke: an image whose background is a two-layer circle
 * drawable, with an outer ring and an inner circle sized by progress. The form factor is detected
 * from DeviceFormFactor using the value passed to setLayoutMode, and again on rotation.
 * updateLayoutParams then places the popup inside its ConstraintLayout parent according to that
 * form factor. updatePreview resizes both layers, shows or hides the popup, and repositions it
 * when shown.
 */
package com.samsung.android.ardrawing.main.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import contract.StrokePreviewComponent;
import contract.StrokePreviewContract;
import ui.layout.DeviceFormFactor;
import app.camera.util.SystemUtil;

import com.samsung.android.ardrawing.R;

public class StrokePreviewPopup extends RelativeLayout implements StrokePreviewContract {

    /**
     * Holds the value from setLayoutMode and is passed to DeviceFormFactor.detect; it is 0 until
     * that is called.
     */
    public int strokeType = 0;
    public ImageView strokeCircleView;
    public DeviceFormFactor layoutType;

    public StrokePreviewPopup(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.pen_stroke_popup_layout, this, true);
        strokeCircleView = view.findViewById(R.id.stroke_circle_size);
        // Detected once with the default value so layoutType is never null before the first
        // setLayoutMode or rotation.
        layoutType = DeviceFormFactor.detect(getContext(), strokeType);
    }

    public void updateLayoutParams() {
        // The parent must be a ConstraintLayout, or this cast throws.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        int topMargin;
        // All four constraints and margins are cleared first so each case starts from nothing; the
        // default case leaves the popup unconstrained with zero margins.
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        // The cases follow the enum's declaration order, so reordering DeviceFormFactor changes
        // where each form factor is placed.
        switch (layoutType.ordinal()) {
            case 0:
            case 1:
            case 8:
            case 9:
            case 10:
            case 11:
                // These form factors centre the popup horizontally near the top, below the
                // standard circle margin.
                topMargin = getResources().getDimensionPixelOffset(
                        R.dimen.pen_color_layout_circle_margin);
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topMargin = topMargin;
                break;

            case 2:
            case 3:
                topMargin = getResources().getDimensionPixelOffset(
                        R.dimen.pen_color_layout_circle_margin_flip);
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                params.topMargin = topMargin;
                break;

            case 4:
            case 5:
            case 13:
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                // Centred on both axes, then pushed up by a bottom margin of half the screen
                // width, e.g. 1080 wide gives 540.
                params.bottomMargin = SystemUtil.getScreenWidth(getContext()) / 2;
                break;

            case 6:
            case 7:
                // Centred on both axes with no margins.
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                break;

            case 12:
                topMargin = getResources().getDimensionPixelOffset(
                        R.dimen.pen_color_layout_circle_margin_flex);
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                // Centred between the base menu guidelines instead of the parent edges.
                params.leftToLeft = R.id.base_menu_left_guideline;
                params.rightToRight = R.id.base_menu_right_guideline;
                params.topMargin = topMargin;
                break;

            case 14:
            case 15:
                topMargin = getResources().getDimensionPixelOffset(
                        R.dimen.pen_color_layout_circle_margin_capture_and_view);
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftToLeft = R.id.base_menu_left_guideline;
                params.rightToRight = R.id.base_menu_right_guideline;
                params.topMargin = topMargin;
                break;

            default:
                break;
        }
        setLayoutParams(params);
    }

    @Override
    public void onRotationChanged(int rotation) {
        // The form factor can change with rotation, so it is detected again before repositioning.
        layoutType = DeviceFormFactor.detect(getContext(), strokeType);
        updateLayoutParams();
    }

    @Override
    public void onSlideOffset(float slideOffset) {
    }

    @Override
    public void setPresenter(StrokePreviewComponent presenter) {
    }

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible asks for a new layout and redraw first, so the popup appears with its
        // current params and drawable.
        if (visibility == View.VISIBLE) {
            requestLayout();
            invalidate();
        }
        super.setVisibility(visibility);
    }

    @Override
    public void setLayoutMode(int strokeType) {
        this.strokeType = strokeType;
        layoutType = DeviceFormFactor.detect(getContext(), this.strokeType);
        updateLayoutParams();
    }

    public void updatePreview(float progress, boolean visibility) {
        LayerDrawable ld = (LayerDrawable) getContext().getDrawable(R.drawable.stroke_circle_drawable);
        if (ld != null) {
            GradientDrawable circleDrawable01 = (GradientDrawable) ld.findDrawableByLayerId(R.id.oval_shape_01);
            GradientDrawable circleDrawable02 = (GradientDrawable) ld.findDrawableByLayerId(R.id.oval_shape_02);
            int minSizeTotal = getResources().getDimensionPixelOffset(R.dimen.pen_color_layout_circle_size);
            int maxSizeTotal = strokeCircleView.getWidth();
            // The smaller of the size resource and the image's width is used, e.g. 120 and 100
            // give 100; circleSize then grows from 16 toward the full total, e.g. progress 0.5
            // gives 16 + round(84 * 0.5) = 58 and progress 1 gives 100.
            int totalSize = (minSizeTotal < maxSizeTotal) ? minSizeTotal : maxSizeTotal;
            int minSizeCircle = 16;
            int maxSizeCircle = totalSize - 16;
            int circleSize = minSizeCircle + (Math.round(maxSizeCircle * progress));
            Log.d("StrokePreviewPopup", "setLineSettingShape size: " + progress + " total: " + totalSize +
                    " circle: " + circleSize);
            // GradientDrawable sizes are in pixels, so the 16-pixel bounds above are pixels too.
            circleDrawable01.setSize(totalSize, totalSize);
            circleDrawable02.setSize(circleSize, circleSize);
            strokeCircleView.setBackground(ld);
            // Goes through the overridden setVisibility, so showing also requests a layout and
            // redraw.
            setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            if (visibility) {
                // Only a shown popup is repositioned; a hidden one keeps its last params.
                updateLayoutParams();
            }
        }
    }
}
