/*
 * Undoes any edit that leaves the editor with more than 20 fitted lines, restoring the text
 * captured just before the change and showing a line-limit toast. Both callbacks do nothing while
 * TextEditorEditText.updatesEnabled is false.
 */
package app.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.widget.TextEditorEditText;

public final class TextLineWatcher implements TextWatcher {
    public final TextEditorEditText editText;
    public int count;
    public int start;
    public boolean changed;
    public String previousText;

    public TextLineWatcher(TextEditorEditText textEditorEditText) {
        this.editText = textEditorEditText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!TextEditorEditText.updatesEnabled) {
            return;
        }
        // start holds the number of characters replaced and count the number inserted, so only
        // growing edits are checked. Replacing 1 with 3 is checked, but replacing 3 with 1 returns
        // here.
        if (this.start >= this.count) {
            return;
        }
        TextEditorEditText textEditorEditText = this.editText;
        if (textEditorEditText.fittedLineCount > 20) {
            String string = textEditorEditText.getContext().getString(R.string.maximum_number_of_lines_reached);
            textEditorEditText.lineToast = TextEditorEditText.showToast(textEditorEditText.getContext(), textEditorEditText.lineToast, string);
            this.changed = true;
        }
        if (this.changed) {
            // This replace re-enters the watcher. In the nested pass the replaced length exceeds
            // the restored length, so it returns at the start/count check instead of looping.
            editable.replace(0, textEditorEditText.length(), this.previousText);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        if (!TextEditorEditText.updatesEnabled) {
            return;
        }
        // Reset per edit so a rollback from an earlier edit does not carry over.
        this.changed = false;
        this.previousText = charSequence.toString();
        this.start = count;
        this.count = after;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
