package colors;

import app.gif.TextColorItem;
import app.palette.ColorSelectionListener;
import app.presenter.TextEditorPresenter;

import com.samsung.android.ardrawing.main.ui.view.TextEditor;

/**
 * Text color listener of an owner view, by kind. Kind 11: a color tapped in the text editor's
 * grid goes to the editor's presenter.
 */
public final class ColorSelectionCallback implements ColorSelectionListener {
    public final int kind;
    public final Object owner;

    public ColorSelectionCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onTextColorClicked(int position, TextColorItem item) {
        TextEditor editor = (TextEditor) owner;
        ((TextEditorPresenter) editor.presenter).onClickTextColor(position, item);
    }
}
