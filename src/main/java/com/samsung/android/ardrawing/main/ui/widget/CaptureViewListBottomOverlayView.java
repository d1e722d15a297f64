/*
 * Inflates the overlay layout into itself through data binding and exposes its share and delete
 * containers so that other code can attach handlers. It passes changes of its own visibility to at
 * most one listener.
 */
package com.samsung.android.ardrawing.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import app.databinding.CaptureEventTask;

import com.samsung.android.beltetra.R;

/**
 * Bar under the capture list in selection mode, holding the share and delete buttons. A listener
 * hears each change of the bar's own visibility.
 */
public class CaptureViewListBottomOverlayView extends LinearLayout {

    /** Hears the new visibility of the bar. */
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Holds the inflated children, which the inflate call attaches directly under this layout; it
     * is set in the constructor before either getter can run.
     */
    public final CaptureEventTask binding;
    private OnVisibilityChangeListener visibilityChangeListener;

    public CaptureViewListBottomOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.widget_capture_view_list_bottom_overlay_view, this, true);
    }

    public View getShareLayout() {
        return binding.shareLayout;
    }

    public View getDeleteLayout() {
        return binding.deleteLayout;
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops reporting.
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        this.visibilityChangeListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The framework also calls this when an ancestor's visibility changes, with changedView
        // set to that ancestor. The identity check keeps the listener to changes made on this bar
        // itself.
        if (changedView == this && visibilityChangeListener != null) {
            visibilityChangeListener.onVisibilityChanged(visibility);
        }
    }
}
