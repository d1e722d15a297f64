/*
 * Builds size spans. The default size is the EditText's current text size in pixels, rounded, so
 * 42.6 becomes 43. Explicit values are passed through unchanged.
 */
package com.samsung.android.beltetra.main.ui.spancontroller;

import a6.AbsoluteSizeValueSpan;

import android.widget.EditText;

public class TE_AbsoluteSizeSpanController extends TE_ABS_DynamicSpanController<AbsoluteSizeValueSpan> {
    public TE_AbsoluteSizeSpanController(EditText editText) {
        super(editText);
    }

    @Override
    public AbsoluteSizeValueSpan newSpan() {
        return new AbsoluteSizeValueSpan(Math.round(getEditText().getTextSize()));
    }

    @Override
    public AbsoluteSizeValueSpan newSpan(int i) {
        return new AbsoluteSizeValueSpan(i);
    }
}
