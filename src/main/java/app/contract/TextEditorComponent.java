package app.contract;

import app.gif.TextColorItem;

/**
 * The presenter of the text editor.
 */
public interface TextEditorComponent {
    void onClickTextColor(int position, TextColorItem item);
}
