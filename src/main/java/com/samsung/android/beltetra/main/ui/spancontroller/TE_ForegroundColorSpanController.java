/*
 * Builds text-colour spans. The default colour is the EditText's current text colour, used by the
 * valueless apply paths. newSpan(int) wraps whatever colour value the caller passes.
 */
package com.samsung.android.beltetra.main.ui.spancontroller;

import a6.ForegroundColorValueSpan;

import android.widget.EditText;

public class TE_ForegroundColorSpanController extends TE_ABS_DynamicSpanController<ForegroundColorValueSpan> {
    public TE_ForegroundColorSpanController(EditText editText) {
        super(editText);
    }

    @Override
    public ForegroundColorValueSpan newSpan(int i) {
        return new ForegroundColorValueSpan(i);
    }

    @Override
    public ForegroundColorValueSpan newSpan() {
        return new ForegroundColorValueSpan(getEditText().getCurrentTextColor());
    }
}
