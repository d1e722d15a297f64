/*
 * Draws a ring for each StrokePoint in the roiById map, with a blurred shadow under a stroke, and
 * places a tip text beside the first one when the preference allows it. animateRoi animates a
 * point's scale together with the shared stroke paint's alpha and width over 250 ms, and
 * refreshRoi applies the final paint state directly when no animation is active. Because the
 * paints are shared, the last selection applied sets the look of every ring. onDraw turns each
 * point's position into view coordinates through a rotation matrix chosen by the display rotation
 * and clips to the host activity's visible rect.
 */
package com.samsung.android.ardrawing.main.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import contract.RoiComponent;
import contract.RoiLayoutView;
import app.core.StrokePoint;
import app.presenter.RoiPresenter;
import app.support.CommonUtils;
import app.camera.util.SystemUtil;

import com.samsung.android.ardrawing.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RoiView extends View implements RoiLayoutView {
    public static final int DEFAULT_FLAG = 0;
    public RoiComponent presenter;
    public Paint strokePaint;
    public Paint shadowPaint;
    public Paint tipsPaint;
    /**
     * Untyped map whose values are StrokePoint objects; it is not filled here, null means nothing
     * is drawn, and onDraw holds its lock while reading.
     */
    public HashMap roiById = null;
    public boolean showFaceTips;
    /**
     * Phone layouts follow the display rotation; other layouts always map points as for
     * ROTATION_0.
     */
    public boolean useDisplayRotation;
    /**
     * Angle set through onSlideOffset; 90 and -90 move the tip beside the ring, any other value
     * puts it above.
     */
    public float tipsRotation = 0f;
    public final float tipsMargin;
    public final float enableStrokeWidth;
    public final float selectStrokeWidth;
    /**
     * Scratch arrays reused on every draw, so onDraw allocates no point arrays.
     */
    public final float[] sourcePoints = new float[2];
    public final float[] mappedPoints = new float[2];
    public final Matrix rotationMatrix = new Matrix();

    public RoiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int strokeColor
                = getResources().getColor(R.color.roi_color, null);
        final int shadowColor
                = getResources().getColor(R.color.roi_shadow_color, null);
        // Dimensions come back in pixels, so these widths are used as-is for stroke widths.
        enableStrokeWidth
                = getResources().getDimension(R.dimen.roi_rect_stroke_enable);
        selectStrokeWidth
                = getResources().getDimension(R.dimen.roi_rect_stroke_select);
        final float shadowStrokeSize
                = getResources().getDimension(R.dimen.roi_shadow_stroke_size_blur);
        tipsMargin = getResources().getDimension(R.dimen.roi_tips_text_margin);
        final float textSize = getResources().getDimension(R.dimen.roi_tips_text_size);

        // Stroke paint
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        // 179 (about 70%) is the unselected alpha and 217 (about 85%) is the selected one.
        // setDrawInfoWithoutAnimation and animateRoi use the same pair.
        strokePaint.setAlpha(179);
        strokePaint.setStrokeWidth(enableStrokeWidth);
        strokePaint.setAntiAlias(true);

        // Shadow paint
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setAlpha(89);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(enableStrokeWidth);
        // OUTER blur draws only outside the shape's edge, so the shadow shows as a glow around the
        // ring rather than over it.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowStrokeSize, BlurMaskFilter.Blur.OUTER));

        // ROI tips text paint
        tipsPaint = new Paint();
        tipsPaint.setStyle(Paint.Style.FILL);
        tipsPaint.setColor(Color.parseColor("#fafafa"));
        tipsPaint.setAntiAlias(true);
        tipsPaint.setTextAlign(Paint.Align.CENTER);
        tipsPaint.setTextSize(textSize);
        Typeface typeface = Typeface.create("sec", Typeface.NORMAL);
        // Weight 400, not italic, on top of the family looked up by name.
        tipsPaint.setTypeface(Typeface.create(typeface, 400, false));

        // Tips are on unless the preference was stored as false.
        showFaceTips = CommonUtils.getPrefBoolean(getContext(), "pref_doodle_on_face_tips", true);
        useDisplayRotation = SystemUtil.isPhoneLayout(getContext());
    }

    @Override
    public void onRotationChanged(int rotation) {
    }

    @Override
    public void setPresenter(RoiComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSlideOffset(float rotation) {
        // Phone layouts ignore this; otherwise the value is kept as the tip's rotation angle in
        // degrees.
        if (SystemUtil.isPhoneLayout(getContext())) {
            return;
        }
        tipsRotation = rotation;
    }

    @Override
    public void setLayoutMode(int mode) {
    }

    /**
     * A running or started animation is left to finish, so the paints are only set directly when
     * no animation would override them.
     */
    public void refreshRoi(StrokePoint strokePoint) {
        AnimatorSet animatorSet = strokePoint.animator;
        if (animatorSet == null || (!animatorSet.isRunning() && !animatorSet.isStarted())) {
            // not in animation. Directly apply stroke info.
            setDrawInfoWithoutAnimation(strokePoint.flagged);
        }
    }

    private void setDrawInfoWithoutAnimation(boolean selected) {
        // Same alpha and width pair as the end values in animateRoi, so direct and animated paths
        // end in the same state.
        strokePaint.setAlpha(selected ? 217 : 179);
        strokePaint.setStrokeWidth(
                selected ? selectStrokeWidth : enableStrokeWidth);
        shadowPaint.setStrokeWidth(
                selected ? selectStrokeWidth : enableStrokeWidth);
    }

    public void animateRoi(boolean selected, StrokePoint strokePoint) {
        Log.d("RoiView", "mID : " + strokePoint.getTimestamp() + ", selected : " + selected);
        // The flag is set first so a later refreshRoi, after the animation ends, applies the
        // same state.
        strokePoint.flagged = selected;
        AnimatorSet animatorSet = strokePoint.animator;
        // A running animation is cancelled so two animators never drive the same paint properties
        // at once.
        if (animatorSet != null && (animatorSet.isRunning() || animatorSet.isStarted())) {
            // cancel previous animation
            animatorSet.cancel();
            strokePoint.animator = null;
        }
        strokePoint.animator = new AnimatorSet();

        long duration = 250L;
        ValueAnimator pressureAnimator
                = ValueAnimator.ofFloat(strokePoint.scale, selected ? 2f : 1f);
        pressureAnimator.setDuration(duration);
        // ObjectAnimator finds setAlpha and getAlpha on Paint from the property name, so alpha
        // animates from its present value.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(
                strokePaint, "Alpha", strokePaint.getAlpha(), selected ? 217 : 179);
        alphaAnimator.setDuration(duration);
        ObjectAnimator strokeAnimator = ObjectAnimator.ofFloat(
                strokePaint, "StrokeWidth", strokePaint.getStrokeWidth(),
                selected ? selectStrokeWidth : enableStrokeWidth);
        strokeAnimator.setDuration(duration);
        // Only this listener invalidates, and the alpha and width changes show through the same
        // redraws since all three share one duration.
        pressureAnimator.addUpdateListener(animation -> {
            strokePoint.scale = (float) animation.getAnimatedValue();
            invalidate();
        });
        strokePoint.animator.playTogether(pressureAnimator, alphaAnimator, strokeAnimator);
        strokePoint.animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        HashMap roiMap = roiById;
        if (roiMap == null) {
            return;
        }

        // Writers to the map must lock the same object, or iterating here can fail with a
        // concurrent modification.
        synchronized (roiMap) {
            boolean isVisible = true;
            for (Map.Entry entry : (Set<Map.Entry>) roiMap.entrySet()) {
                // A null entry or value stops the whole draw, so points after it are not drawn
                // this frame.
                if (entry == null) {
                    return;
                }
                StrokePoint sp = (StrokePoint) entry.getValue();
                if (sp == null) {
                    return;
                }

                final int displayRotation
                        = useDisplayRotation ? getDisplay().getRotation() : Surface.ROTATION_0;
                // For even rotations (0 and 180) the view's width is used, for odd ones its
                // height.
                final int width = (displayRotation % 2 == 0) ? getWidth() : getHeight();
                float[] originPoint = sourcePoints;
                originPoint[0] = sp.position.x + sp.offset.x;
                // The y offset is flipped against that width, e.g. width 1080, position (100, 100)
                // and offset (10, 300) give (110, 880).
                originPoint[1] = width - sp.offset.y + sp.position.y;
                switch (displayRotation) {
                    // Rotating 90 degrees and shifting by the width maps (x, y) to (width - y, x),
                    // e.g. (110, 880) with width 1080 becomes (200, 110).
                    case Surface.ROTATION_0:
                        rotationMatrix.setRotate(90.0f);
                        rotationMatrix.postTranslate(getWidth(), 0);
                        rotationMatrix.mapPoints(mappedPoints, originPoint);
                        break;
                    case Surface.ROTATION_90:
                        // ROTATION_90 uses the source point unchanged.
                        mappedPoints[0] = originPoint[0];
                        mappedPoints[1] = originPoint[1];
                        break;
                    case Surface.ROTATION_180:
                        // Rotating 270 degrees and shifting by the height maps (x, y) to (y,
                        // height - x).
                        rotationMatrix.setRotate(270.0f);
                        rotationMatrix.postTranslate(0, getHeight());
                        rotationMatrix.mapPoints(mappedPoints, originPoint);
                        break;
                    case Surface.ROTATION_270:
                        // Rotating 180 degrees and shifting by width and height maps (x, y) to
                        // (width - x, height - y).
                        rotationMatrix.setRotate(180.0f);
                        rotationMatrix.postTranslate(getWidth(), getHeight());
                        rotationMatrix.mapPoints(mappedPoints, originPoint);
                        break;
                }
                float x = mappedPoints[0];
                float y = mappedPoints[1];

                // The presenter must be a RoiPresenter whose host is a BelteTraActivity, or these
                // casts throw.
                BelteTraActivity activity
                        = (BelteTraActivity) ((RoiPresenter) presenter).host;
                // The clip is not saved and restored, so it stays in force for the later rings and
                // the tip text in this draw.
                canvas.clipRect(activity.previewLayoutManager.getVisibleRect());
                // The radius is pressure times the animated scale; the shadow is drawn first so
                // the stroke sits on top of it.
                canvas.drawCircle(x, y, sp.pressure * sp.scale, shadowPaint);
                canvas.drawCircle(x, y, sp.pressure * sp.scale, strokePaint);

                // the tips text is drawn only for the first ROI
                if (isVisible && showFaceTips) {
                    // At 90 the tip moves right of the ring and stays at least one text size from
                    // the right edge, at -90 it moves left and stays that far from the left edge,
                    // and otherwise it sits above, e.g. y 100, pressure 40, margin 20 and text
                    // size 48 give max(40, 48) = 48.
                    if (tipsRotation == 90f) {
                        x = Math.min(x + sp.pressure + tipsMargin, getWidth() - tipsPaint.getTextSize());
                    } else if (tipsRotation == -90f) {
                        x = Math.max(x - sp.pressure - tipsMargin, tipsPaint.getTextSize());
                    } else {
                        y = Math.max(y - sp.pressure - tipsMargin, tipsPaint.getTextSize());
                    }
                    canvas.save();
                    // Rotating about the anchor turns the text in place instead of moving it
                    // across the canvas.
                    canvas.rotate(tipsRotation, x, y);
                    canvas.drawText(getResources().getString(R.string.tips_doodle_on_face), x, y, tipsPaint);
                    canvas.restore();
                    // Later points get a ring but no tip.
                    isVisible = false;
                }
            }
        }
    }
}
