/*
 * Contract for controllers that add, merge and remove one kind of span on an EditText's text. Each
 * operation comes in two forms: one takes an Editable, and the other works on the attached
 * EditText's own editable text.
 */
package com.samsung.android.beltetra.main.ui.spancontroller;

import a6.SpanProperty;

import android.text.Editable;
import android.widget.EditText;

import java.util.List;

public interface ISpanController {
    void applyAllSpans(Editable editable, List<SpanProperty> list);
    void applyAllSpans(List<SpanProperty> list);
    void applySpan(Editable editable, int i, int i2);
    void applySpan(Editable editable, int i, int i2, int i3);
    void applySpan(int i, int i2);
    void applySpan(int i, int i2, int i3);
    EditText getEditText();
    void removeAllSpans(Editable editable, int i, int i2);
    void removeAllSpans(int i, int i2);
    void removeSpan(Editable editable, int i, int i2);
    void removeSpan(int i, int i2);
    void setEditText(EditText editText);
}
