package app.contract;

/**
 * The presenter of the text editor.
 */
public interface TextEditorComponent {
}
