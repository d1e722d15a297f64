/*
 * Wraps a seek bar inflated from a layout, wires a SeekBarChangeListener built with this view, and
 * turns on seamless movement. Callers can store an event listener in the view and tint the
 * progress and thumb with one color.
 */
package com.samsung.android.ardrawing.main.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import app.databinding.ProgressSeekBarBinding;
import app.ui.listeners.ImageTimestampFilter;
import seekbar.SeekBarChangeListener;

import com.samsung.android.ardrawing.R;
import com.samsung.android.ardrawing.main.ui.view.util.CustomSeslSeekBar;

public class StrokeSeekBar extends RelativeLayout {
    public final ProgressSeekBarBinding binding;
    /**
     * Stays null until setEventListener is called; this class only stores it.
     */
    public ImageTimestampFilter eventListener = null;

    public StrokeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // The listener gets this view, so the view already exists when the seek bar reports
        // changes.
        SeekBarChangeListener listener = new SeekBarChangeListener(26, this);

        // Inflated without attaching, then added by addView, so the binding's root becomes this
        // layout's only child.
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.pen_stroke_seekbar_layout, this, false, null);
        addView(binding.getRoot());

        CustomSeslSeekBar seekBar = binding.seekBar;
        seekBar.setOnSeekBarChangeListener(listener);
        seekBar.setSeamless(true);
    }

    public void setEventListener(ImageTimestampFilter listener) {
        eventListener = listener;
    }

    @SuppressLint("RestrictedApi")
    public void setProgressColor(int color) {
        ProgressSeekBarBinding b = binding;
        // One color goes to both the progress track and the thumb so they always match.
        b.seekBar.setProgressTintList(ColorStateList.valueOf(color));
        b.seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }
}
