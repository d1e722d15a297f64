/*
 * Builds background-colour spans. The default colour is read from the EditText's background, which
 * must be a ColorDrawable or newSpan() throws a ClassCastException. Explicit colours are used as
 * given.
 */
package com.samsung.android.beltetra.main.ui.spancontroller;

import a6.BackgroundColorValueSpan;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

public class TE_BackgroundColorSpanController extends TE_ABS_DynamicSpanController<BackgroundColorValueSpan> {
    public TE_BackgroundColorSpanController(EditText editText) {
        super(editText);
    }

    @Override
    public BackgroundColorValueSpan newSpan(int i) {
        return new BackgroundColorValueSpan(i);
    }

    @Override
    public BackgroundColorValueSpan newSpan() {
        return new BackgroundColorValueSpan(((ColorDrawable) getEditText().getBackground()).getColor());
    }
}
