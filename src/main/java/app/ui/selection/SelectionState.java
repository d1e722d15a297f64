/*
 * Two states, deselected and selected; their declaration order fixes their ordinal values.
 */
package app.ui.selection;

public enum SelectionState {
    Deselected,
    Selected;

    SelectionState() {
    }
}
