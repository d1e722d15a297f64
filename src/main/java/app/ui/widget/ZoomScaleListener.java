/*
 * Pinch-zooms the ZoomImageView's inner image, keeping the scale between 1 and 5.
 */
package app.ui.widget;

import android.util.Log;
import android.view.ScaleGestureDetector;

import com.samsung.android.beltetra.main.ui.widget.ZoomImageView;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomImageView view;
    public ZoomScaleListener(ZoomImageView zoomImageView) {
        this.view = zoomImageView;
    }
    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        ZoomImageView zoomImageView = this.view;
        if (zoomImageView.imageView == null) {
            // False here keeps the detector's previous span as the baseline for the next factor.
            return false;
        }
        // The detector's factor is relative to the last handled event, so multiplying accumulates
        // the gesture: 2.0 × 1.5 gives 3.0, while 4.0 × 1.5 = 6.0 is clamped to 5.0.
        zoomImageView.scaleFactor *= scaleGestureDetector.getScaleFactor();
        zoomImageView.scaleFactor = Math.max(1.0f, Math.min(zoomImageView.scaleFactor, 5.0f));
        zoomImageView.imageView.setScaleX(zoomImageView.scaleFactor);
        zoomImageView.imageView.setScaleY(zoomImageView.scaleFactor);
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        Log.d("ZoomImageView", "ScaleListener - onScaleBegin");
        this.view.zoomState = 2;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        // The image keeps its scale while scaleFactor returns to 1, so the next pinch multiplies
        // from 1 rather than from the shown zoom.
        this.view.scaleFactor = 1.0f;
    }
}
