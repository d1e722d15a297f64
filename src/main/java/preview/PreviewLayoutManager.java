package preview;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import app.ar.drawing.ArEngine;
import app.ar.drawing.PreviewBoundsListener;
import app.ar.engine.CommonEngine;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Places the camera preview in the window for the preview ratio (0 is 4:3, 1 is 16:9, 2 is 1:1,
 * 3 fills the window). The ratio's long side runs along the window's long side, and the rect is
 * centred in the part of the window the capture view leaves. Layout listeners hear of an applied
 * rect through layoutRunnable, which the activity posts after applyPreviewRect.
 */
public final class PreviewLayoutManager {
    public final BelteTraActivity host;
    public final CommonEngine engine;
    public final View previewView;
    public final List<ArEngine> listeners = new CopyOnWriteArrayList<>();
    public final List<ArEngine> layoutListeners = new CopyOnWriteArrayList<>();
    /**
     * PreviewBoundsListeners; the transition animator's listeners send them START, TRANSIT and END.
     */
    public final List<PreviewBoundsListener> boundsListeners = new CopyOnWriteArrayList<>();
    public final List<Object> previewListeners = new CopyOnWriteArrayList<>();
    public final List<Object> roiListeners = new CopyOnWriteArrayList<>();
    /**
     * The running preview transition, if any.
     */
    public Object animator;
    public final Runnable layoutRunnable = this::notifyLayoutChanged;
    public Rect currentRect;
    /**
     * The bounds shown now; they differ from currentRect while a transition runs.
     */
    public Rect visibleRect;

    public PreviewLayoutManager(BelteTraActivity host, CommonEngine engine, View previewView) {
        this.host = host;
        this.engine = engine;
        this.previewView = previewView;
    }

    public final void addListener(ArEngine listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void addLayoutListener(ArEngine listener) {
        if (!this.layoutListeners.contains(listener)) {
            this.layoutListeners.add(listener);
        }
    }

    /**
     * The rect applied last, or the one for the current ratio before any is applied.
     */
    public final Rect getPreviewRect() {
        return this.currentRect != null ? new Rect(this.currentRect) : getPreviewRect(this.host.cameraSettings.getPreviewRatio());
    }

    public final Rect getPreviewRect(int ratio) {
        Rect window = this.host.getWindowManager().getCurrentWindowMetrics().getBounds();
        int width = window.width();
        int height = window.height();
        boolean landscape = width > height;
        // In a flex state the preview fits the part of the window the capture view leaves
        // (MainFragment.updateCaptureViewLayout): right of its left half in portrait, right of its
        // left area in landscape state 1, above it in landscape state 2.
        int flexState = this.host.flexStateManager == null ? 0 : this.host.flexStateManager.getCount();
        int left = flexState == 0 ? 0 : !landscape ? width / 2 : flexState == 1
                ? this.host.getResources().getDimensionPixelSize(R.dimen.capture_view_mode_left_area_width) : 0;
        width -= left;
        height = landscape && flexState == 2 ? height / 2 : height;
        landscape = width > height;
        int shortSide = landscape ? height : width;
        int longSide = landscape ? width : height;
        int previewLong;
        switch (ratio) {
            case 0:
                previewLong = shortSide * 4 / 3;
                break;
            case 1:
                previewLong = shortSide * 16 / 9;
                break;
            case 2:
                previewLong = shortSide;
                break;
            default:
                previewLong = longSide;
                break;
        }
        previewLong = Math.min(previewLong, longSide);
        int offset = (longSide - previewLong) / 2;
        return landscape ? new Rect(left + offset, 0, left + offset + previewLong, shortSide)
                : new Rect(left, offset, left + shortSide, offset + previewLong);
    }

    public final Rect calculatePreviewRect(int ratio) {
        return getPreviewRect(ratio);
    }

    public final Rect getTargetRect(int ratio) {
        return getPreviewRect(ratio);
    }

    public final Rect getRatioRect(int ratio) {
        return getPreviewRect(ratio);
    }

    public final Rect getCurrentRect() {
        return getPreviewRect();
    }

    public final Rect getVisibleRect() {
        return this.visibleRect != null ? new Rect(this.visibleRect) : getPreviewRect();
    }

    /**
     * Moves and sizes the preview view to rect.
     */
    public final void applyPreviewRect(Rect rect) {
        Log.d("PreviewLayoutManagerImpl", "applyPreviewRect : " + rect);
        this.currentRect = new Rect(rect);
        this.visibleRect = new Rect(rect);
        layoutPreviewView(rect);
    }

    public final void layoutPreviewView(Rect rect) {
        ViewGroup.LayoutParams params = this.previewView.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = rect.width();
        params.height = rect.height();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(rect.left, rect.top, 0, 0);
        }
        this.previewView.setLayoutParams(params);
    }

    /**
     * Shows the preview at bounds while a transition runs; the rect applied last stays the target.
     */
    public final void setPreviewBounds(Rect bounds) {
        this.visibleRect = new Rect(bounds);
        layoutPreviewView(bounds);
    }

    public final void updateBounds(Rect bounds) {
        setPreviewBounds(bounds);
    }

    /**
     * True when the preview is not yet placed at previewRect or its surface does not yet have
     * previewSize; the request then applies both.
     */
    public final boolean isSurfaceChangeRequired(Rect previewRect, Size previewSize) {
        return !previewRect.equals(this.currentRect) || !previewSize.equals(this.engine.previewSurface.surfaceSize);
    }

    public final void notifyLayoutChanged() {
        for (ArEngine listener : this.listeners) {
            listener.onPreviewLayoutChanged();
        }
        for (ArEngine listener : this.layoutListeners) {
            listener.onPreviewLayoutChanged();
        }
    }
}
