/*
 * Base controller for one span class E, which the constructor works out from the subclass's
 * generic superclass. The overloads without an Editable forward to the Editable overloads using
 * the attached EditText's text. The valueless applySpan leaves a range alone if one span already
 * covers it. Otherwise it calls checkAndMergeSpan, which joins the range with spans touching
 * either end into a single span from newSpan().
 */
package com.samsung.android.beltetra.main.ui.spancontroller;

import a6.SpanProperty;

import android.text.Editable;
import android.widget.EditText;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public abstract class TE_ABS_SpanController<E> implements ISpanController {
    protected static final String TAG = "TE_ABS_SpanController";
    protected Class<E> clazzE;
    protected EditText mEditText;

    /**
     * Does nothing, so removeSpan(int, int) also has no effect unless a subclass overrides this
     * method.
     */
    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void removeSpan(Editable editable, int i, int i2) {
    }

    /**
     * Builds a span with the default value used by the valueless apply paths.
     */
    public abstract E newSpan();

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    public TE_ABS_SpanController(EditText editText) {
        this.mEditText = editText;
        // The concrete class's direct superclass must be parameterized with a real class, as in
        // TE_AbsoluteSizeSpanController extending
        // TE_ABS_DynamicSpanController<AbsoluteSizeValueSpan>. A further subclass without type
        // arguments makes this cast throw.
        this.clazzE = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void applyAllSpans(List<SpanProperty> list) {
        applyAllSpans(getEditText().getEditableText(), list);
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void applySpan(int i, int i2) {
        applySpan(getEditText().getEditableText(), i, i2);
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void removeAllSpans(int i, int i2) {
        removeAllSpans(getEditText().getEditableText(), i, i2);
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void removeSpan(int i, int i2) {
        removeSpan(getEditText().getEditableText(), i, i2);
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void applySpan(int i, int i2, int i3) {
        applySpan(getEditText().getEditableText(), i, i2, i3);
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void applyAllSpans(Editable editable, List<SpanProperty> list) {
        for (SpanProperty spanProperty : list) {
            editable.setSpan(newSpan(), spanProperty.start, spanProperty.end, 17);
        }
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void applySpan(Editable editable, int i, int i2) {
        if (i2 > i) {
            Object[] spans = editable.getSpans(i, i2, this.clazzE);
            Object obj2 = spans.length > 0 ? spans[0] : null;
            if (obj2 == null) {
                checkAndMergeSpan(i, i2);
                return;
            }
            int spanStart = editable.getSpanStart(obj2);
            int spanEnd = editable.getSpanEnd(obj2);
            // Only the first span found is checked. If it already spans all of [i, i2), nothing
            // changes; otherwise the range is merged.
            if (spanStart > i || spanEnd < i2) {
                checkAndMergeSpan(i, i2);
            }
        }
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void applySpan(Editable editable, int i, int i2, int i3) {
        applySpan(editable, i, i2);
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public void removeAllSpans(Editable editable, int i, int i2) {
        for (Object obj : editable.getSpans(i, i2, this.clazzE)) {
            editable.removeSpan(obj);
        }
    }

    /**
     * Works on the EditText's own text, not on an Editable passed to applySpan. Point queries at i
     * and i2 find spans touching either end, including ones that merely end at i or start at i2.
     * After those spans and every span inside the range are removed, one span covers their union.
     * Example: spans [0,3) and [6,9) with range [2,7) become one span on [0,9).
     */
    private void checkAndMergeSpan(int i, int i2) {
        Editable editableText = getEditText().getEditableText();
        Object[] spans = editableText.getSpans(i, i, this.clazzE);
        Object obj = null;
        Object obj2 = spans.length > 0 ? spans[0] : null;
        Object[] spans2 = editableText.getSpans(i2, i2, this.clazzE);
        if (spans2.length > 0) {
            obj = spans2[0];
        }
        int spanStart = editableText.getSpanStart(obj2);
        int spanEnd = editableText.getSpanEnd(obj);
        removeAllSpans(i, i2);
        if (obj2 != null) {
            editableText.removeSpan(obj2);
        }
        if (obj != null) {
            editableText.removeSpan(obj);
        }
        if (obj2 != null && obj != null) {
            // Flag 34 (exclusive-inclusive) lets the span grow with text typed at its end but not
            // at its start.
            editableText.setSpan(newSpan(), spanStart, spanEnd, 34);
        } else if (obj2 != null) {
            editableText.setSpan(newSpan(), spanStart, i2, 34);
        } else if (obj != null) {
            editableText.setSpan(newSpan(), i, spanEnd, 34);
        } else {
            editableText.setSpan(newSpan(), i, i2, 34);
        }
    }

    @Override // com.samsung.android.beltetra.main.ui.spancontroller.ISpanController
    public EditText getEditText() {
        return this.mEditText;
    }
}
