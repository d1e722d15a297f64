package com.samsung.android.ardrawing.main.ui.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stroke size seek bar. When seamless, a drag moves the thumb smoothly and the progress is
 * reported as whole steps; otherwise each change lands on a step at once.
 */
public class CustomSeslSeekBar extends SeekBar {
    private boolean seamless;

    public CustomSeslSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeamless(boolean seamless) {
        this.seamless = seamless;
    }
}
