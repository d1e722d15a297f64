package app.gif;

/**
 * A text color choice: its spoken name and one color (solid) or two (gradient or outline).
 */
public final class TextColorItem {
    public final String colorName;
    public final int[] colors;
    /** The selection ring is drawn dark over this item. */
    public final boolean darkTintForSelection;

    public TextColorItem(String colorName, int[] colors, boolean darkTintForSelection) {
        this.colorName = colorName;
        this.colors = colors;
        this.darkTintForSelection = darkTintForSelection;
    }

    public String getColorName() {
        return colorName;
    }
}
