/*
 * Caps text editor input at 100 characters and shows a toast whenever input gets cut.
 */
package app.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.widget.TextEditorEditText;

public final class MaxLengthFilter extends InputFilter.LengthFilter {
    public final TextEditorEditText editText;

    public MaxLengthFilter(TextEditorEditText textEditorEditText) {
        super(100);
        this.editText = textEditorEditText;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
        CharSequence filter = super.filter(source, start, end, spanned, dstart, dend);
        // The platform filter returns null when the edit fits, so non-null means input was trimmed
        // or dropped. For example, with 98 characters present and 5 typed, it keeps 2. The toast
        // is then shown, reusing lengthToast.
        if (filter != null) {
            TextEditorEditText textEditorEditText = this.editText;
            textEditorEditText.lengthToast = TextEditorEditText.showToast(textEditorEditText.getContext(), textEditorEditText.lengthToast, textEditorEditText.getContext().getString(R.string.maximum_number_of_characters_reached));
        }
        return filter;
    }
}
