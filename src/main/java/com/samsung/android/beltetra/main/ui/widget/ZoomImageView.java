/*
 * An ImageView whose bitmap can be lifted out with two fingers: a second finger puts a same-sized
 * copy into the window's decor view over a fading-in background view and hides the original,
 * moving fingers drag the copy by their midpoint, and lifting a finger animates the copy back and
 * shows the original again. onTouch runs a small state machine in zoomState, 0 idle, 1 touched and
 * 2 copy shown, and animating blocks every touch until the return animation's end action has run.
 * Every touch event also goes to a ScaleGestureDetector with a ZoomScaleListener. The copy's size
 * comes from viewWidth and viewHeight, computed in onMeasure.
 */
package com.samsung.android.beltetra.main.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;


import app.beltetra.ArgConsumer;

import app.ui.listeners.ViewAnimationEndListener;

import app.ui.widget.ZoomScaleListener;

import util.ViewAnimUtil;
import java.util.Optional;

public class ZoomImageView extends ImageView implements View.OnTouchListener {
    public boolean canZoom;
    public final ScaleGestureDetector scaleGestureDetector;
    public final Context context;
    /**
     * Drawable intrinsic width or bitmap width, used for the aspect ratio in onMeasure.
     */
    public float imageWidth;
    public float viewWidth;
    public boolean animating;
    public ViewGroup rootView;
    public View backgroundView;
    public ImageView imageView;
    public int zoomState;
    public float viewHeight;
    /**
     * Top-left of this view in window coordinates when the zoom began; the copy slides back here.
     */
    public Point originPoint;
    public PointF midPoint;
    /**
     * Finger midpoint when the zoom began; moves are measured from it.
     */
    public PointF startMidPoint;
    public float scaleFactor;
    public static final int DEFAULT_MODE = 0;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.canZoom = true;
        this.zoomState = DEFAULT_MODE;
        this.originPoint = new Point();
        this.midPoint = new PointF();
        this.startMidPoint = new PointF();
        this.animating = false;
        this.scaleFactor = 1.0f;
        this.context = context;
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ZoomScaleListener(this));
        setOnTouchListener(this);
    }

    /**
     * Writes the midpoint of the first two pointers; with any other pointer count the point keeps
     * its old value.
     */
    public static void computeMidPoint(final PointF pointF, final MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() == 2) {
            pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        }
    }

    /**
     * End of the return animation: the copy has landed on the original, which shows again, and
     * the copy leaves the window.
     */
    public final Runnable resetRunnable = () -> {
        setVisibility(View.VISIBLE);
        if (rootView != null && imageView != null) {
            rootView.removeView(imageView);
        }
        imageView = null;
        animating = false;
        zoomState = DEFAULT_MODE;
    };

    /**
     * Undoes the clickable flag set when zooming began; outside state 2 it only resets the state,
     * while in state 2 the copy slides back to originPoint at scale 1 over 400 ms as the
     * background fades out over 100 ms, and resetRunnable finishes once the slide ends.
     */
    public final void resetZoom() {
        super.setClickable(false);
        if (this.zoomState != 2) {
            this.zoomState = DEFAULT_MODE;
        } else {
            if (imageView != null) {
                animating = true;
                imageView.animate().x(originPoint.x).y(originPoint.y).scaleX(1.0f).scaleY(1.0f).setDuration(400L).setInterpolator(new PathInterpolator(0.4f, 0.6f, 0.0f, 1.0f)).withEndAction(this.resetRunnable).start();
            }
            if (backgroundView != null) {
                Animation alpha = ViewAnimUtil.createAlphaAnimation(100, 1.0f, 0.0f);
                alpha.setAnimationListener(new ViewAnimationEndListener(this, 1));
                backgroundView.startAnimation(alpha);
            }
        }
    }

    @Override
    public final void onMeasure(final int n, final int n2) {
        super.onMeasure(n, n2);
        // Sizes come from the measure specs; if either is 0, the height takes the width.
        this.viewWidth = View.MeasureSpec.getSize(n);
        this.viewHeight = View.MeasureSpec.getSize(n2);
        if (this.viewWidth == 0.0f || this.viewHeight == 0.0f) {
            this.viewHeight = this.viewWidth;
        }
        final Drawable drawable = this.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
            this.imageWidth = drawable.getIntrinsicWidth();
            // Height follows the drawable's aspect ratio at the view width; imageWidth is a float,
            // so the division keeps fractions, e.g. a 400 by 300 image at width 1080 gives 810.
            this.viewHeight = drawable.getIntrinsicHeight() / this.imageWidth * this.viewWidth;
        }
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The ImageView's own touch handling runs first on every event; while the return animation
        // runs, events are then consumed here.
        super.onTouchEvent(motionEvent);
        if (this.animating) {
            return true;
        }
        this.scaleGestureDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.canZoom = true;
                this.zoomState = 1;
                // Returning true on ACTION_DOWN lets the later pointer events of the gesture reach
                // this listener.
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A third finger, or any pointer after UP or CANCEL cleared canZoom, starts
                // nothing.
                if (!this.canZoom || motionEvent.getPointerCount() > 2) {
                    return false;
                }
                super.setClickable(true);
                computeMidPoint(this.startMidPoint, motionEvent);
                Bitmap bitmap = null;
                if (this.getDrawable() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
                }
                // A bitmap and an Activity are needed to reach the window; without them the
                // gesture stays unzoomed.
                if (bitmap == null || !(this.context instanceof Activity)) {
                    this.zoomState = DEFAULT_MODE;
                    break;
                }
                // Show a floating copy of the image over the window while zooming
                this.rootView = (ViewGroup) ((Activity) this.context).getWindow().getDecorView();
                this.imageView = new ImageView(this.context);
                this.imageView.setLayoutParams(new ViewGroup.LayoutParams((int) this.viewWidth, (int) this.viewHeight));
                this.imageView.setImageBitmap(bitmap);
                final int[] array = new int[2];
                this.getLocationInWindow(array);
                // Window coordinates, since the copy sits in the decor view, which spans the
                // window.
                this.originPoint = new Point(array[0], array[1]);
                this.imageView.setX(this.originPoint.x);
                this.imageView.setY(this.originPoint.y);
                if (this.backgroundView == null) {
                    this.backgroundView = new View(this.getContext());
                }
                this.backgroundView.setBackgroundResource(0);
                this.rootView.addView(this.backgroundView);
                this.rootView.addView(this.imageView);
                Optional.ofNullable(this.getParent()).ifPresent(new ArgConsumer(9, this));
                // The original is hidden so only the copy is seen.
                this.setVisibility(View.INVISIBLE);
                this.backgroundView.startAnimation(ViewAnimUtil.createAlphaAnimation(100, 0.0f, 1.0f));
                this.zoomState = 2;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.canZoom && motionEvent.getPointerCount() <= 2 && this.zoomState == 2 && this.imageView != null) {
                    computeMidPoint(this.midPoint, motionEvent);
                    // The copy sits at the origin plus how far the midpoint has moved, e.g. start
                    // (200, 300), now (250, 280) and origin (40, 500) put it at (90, 480).
                    this.midPoint.x = this.midPoint.x - this.startMidPoint.x + this.originPoint.x;
                    this.midPoint.y = this.midPoint.y - this.startMidPoint.y + this.originPoint.y;
                    this.imageView.setX(this.midPoint.x);
                    this.imageView.setY(this.midPoint.y);
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // canZoom stays false until the next ACTION_DOWN.
                this.canZoom = false;
                this.resetZoom();
                return false;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (!this.canZoom || motionEvent.getPointerCount() > 2) {
                    return false;
                }
                this.resetZoom();
                return false;
            }
        }
        return false;
    }

    @Override
    public void setImageBitmap(final Bitmap imageBitmap) {
        // Giving the bitmap the screen's density makes it draw without density scaling.
        imageBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
        super.setImageBitmap(imageBitmap);
        this.imageWidth = imageBitmap.getWidth();
        imageBitmap.getHeight();
    }
}
