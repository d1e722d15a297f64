/*
 * Rejects edits to the text editor whose inserted text contains an emoji, showing an
 * invalid-character toast.
 */
package app.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.widget.TextEditorEditText;

import app.camera.util.SystemUtil;

public final class TextEditorInputFilter implements InputFilter {
    public final TextEditorEditText editText;

    public TextEditorInputFilter(TextEditorEditText textEditorEditText) {
        this.editText = textEditorEditText;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
        TextEditorEditText textEditorEditText = this.editText;
        // No-op edits (nothing inserted at a single point) and calls where source is longer than
        // the start..end slice skip the check; null accepts the edit unchanged.
        if ((source.length() == 0 && dstart == dend) || source.length() > end - start) {
            return null;
        }
        boolean matches;
        try {
            matches = SystemUtil.getEmojiPattern().matcher(source).find();
        } catch (Exception e) {
            // A pattern or matcher failure counts as no emoji, so the edit goes through.
            matches = false;
        }
        if (matches) {
            textEditorEditText.invalidCharToast = TextEditorEditText.showToast(textEditorEditText.getContext(), textEditorEditText.invalidCharToast, textEditorEditText.getContext().getString(R.string.toast_invalid_character));
            // Returning the text already in dstart..dend makes the edit replace that range with
            // itself, so nothing changes.
            return spanned.subSequence(dstart, dend);
        }
        return null;
    }
}
