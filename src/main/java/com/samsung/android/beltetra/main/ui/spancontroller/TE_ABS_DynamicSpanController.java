/*
 * Adds value-carrying spans on top of the valueless logic inherited from TE_ABS_SpanController.
 * Subclasses supply newSpan(int) to build a span for a given value. applyAllSpans and the valued
 * applySpan use newSpan(int), while the two-argument applySpan still runs the inherited valueless
 * merge.
 */
package com.samsung.android.beltetra.main.ui.spancontroller;

import a6.ValueSpan;
import a6.SpanProperty;

import android.text.Editable;
import android.widget.EditText;

import java.util.List;

public abstract class TE_ABS_DynamicSpanController<E extends ValueSpan> extends TE_ABS_SpanController<E> {
    public TE_ABS_DynamicSpanController(EditText editText) {
        super(editText);
    }

    @Override
    public void applyAllSpans(List<SpanProperty> list) {
        applyAllSpans(getEditText().getEditableText(), list);
    }

    @Override
    public void applySpan(int i, int i2, int i3) {
        applySpan(getEditText().getEditableText(), i, i2, i3);
    }

    @Override
    public void applyAllSpans(Editable editable, List<SpanProperty> list) {
        for (SpanProperty next : list) {
            // Each property gets a fresh span with flag 17 (inclusive-exclusive), so text typed at
            // its start extends it and text typed at its end does not. Existing spans stay in
            // place and are not merged.
            editable.setSpan(newSpan(next.value), next.start, next.end, 17);
        }
    }

    // Replaces the spans touching [i, i2) with one span of value i3, merging neighbours
    // of the same value and keeping the outer parts of neighbours with other values.
    @Override
    public void applySpan(Editable editable, int i, int i2, int i3) {
        if (i2 > i) {
            // The query is widened by one character on each side, within the text's bounds, so
            // that spans ending exactly at i or starting exactly at i2 are collected too.
            ValueSpan[] valueSpanArr = editable.getSpans(i > 0 ? i - 1 : i, i2 < editable.length() ? i2 + 1 : i2, this.clazzE);
            if (valueSpanArr != null && valueSpanArr.length > 0) {
                ValueSpan first = valueSpanArr[0];
                int spanStart = editable.getSpanStart(first);
                int spanEnd = editable.getSpanEnd(first);
                int startValue = first.getValue();
                int endValue = first.getValue();
                // Records the values of the span reaching furthest left and the span reaching
                // furthest right, then removes every collected span. Only the outer pieces rebuilt
                // below survive.
                for (ValueSpan valueSpan : valueSpanArr) {
                    if (editable.getSpanStart(valueSpan) < spanStart) {
                        spanStart = editable.getSpanStart(valueSpan);
                        startValue = valueSpan.getValue();
                    }
                    if (editable.getSpanEnd(valueSpan) > spanEnd) {
                        spanEnd = editable.getSpanEnd(valueSpan);
                        endValue = valueSpan.getValue();
                    }
                    editable.removeSpan(valueSpan);
                }
                if (startValue == i3 && endValue == i3) {
                    editable.setSpan(newSpan(i3), Math.min(spanStart, i), Math.max(spanEnd, i2), 18);
                } else if (startValue == i3) {
                    int min = Math.min(spanStart, i);
                    if (spanEnd > i2) {
                        editable.setSpan(newSpan(endValue), i2, spanEnd, 34);
                    }
                    editable.setSpan(newSpan(i3), min, i2, 18);
                } else if (endValue == i3) {
                    int max = Math.max(spanEnd, i2);
                    if (spanStart < i) {
                        editable.setSpan(newSpan(startValue), spanStart, i, 17);
                    }
                    editable.setSpan(newSpan(i3), i, max, 18);
                } else {
                    if (spanStart < i) {
                        editable.setSpan(newSpan(startValue), spanStart, i, 17);
                    }
                    if (spanEnd > i2) {
                        editable.setSpan(newSpan(endValue), i2, spanEnd, 34);
                    }
                    editable.setSpan(newSpan(i3), i, i2, 18);
                }
            } else {
                editable.setSpan(newSpan(i3), i, i2, 18);
            }
        }
    }

    public abstract E newSpan(int i);
}
