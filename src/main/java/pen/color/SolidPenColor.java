/*
 * Immutable pen color made of a name resource id, a color value and a dark-tint flag; it is equal
 * to another only when all three match.
 */
package pen.color;

public final class SolidPenColor implements PenColorItem {
    public final int nameResId;
    public final int colorValue;
    public final boolean useDarkTintForSelection;

    public SolidPenColor(int nameResId, int colorValue, boolean useDarkTintForSelection) {
        this.nameResId = nameResId;
        this.colorValue = colorValue;
        this.useDarkTintForSelection = useDarkTintForSelection;
    }

    @Override // pen.color.PenColorItem
    public final int getColorValue() {
        return this.colorValue;
    }

    @Override // pen.color.PenColorItem
    public final int getNameResId() {
        return this.nameResId;
    }

    @Override // pen.color.PenColorItem
    public final boolean isUseDarkTintForSelection() {
        return this.useDarkTintForSelection;
    }

    /**
     * The instanceof check means a TexturePenColor holding the same three values is never equal to
     * this one.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SolidPenColor)) {
            return false;
        }
        SolidPenColor solidPenColor = (SolidPenColor) obj;
        if (this.nameResId != solidPenColor.nameResId || this.colorValue != solidPenColor.colorValue || this.useDarkTintForSelection != solidPenColor.useDarkTintForSelection) {
            return false;
        }
        return true;
    }

    /**
     * Computes (nameResId·31 + colorValue)·31, plus 1 when the flag is set, and wraps on overflow;
     * nameResId 2, colorValue 3 and true give 65·31 + 1 = 2016.
     */
    public final int hashCode() {
        return (this.useDarkTintForSelection ? 1 : 0) + ((Integer.hashCode(this.colorValue) + (Integer.hashCode(this.nameResId) * 31)) * 31);
    }

    /**
     * The text starts with Solid rather than the class name.
     */
    public final String toString() {
        return "Solid(nameResId=" + this.nameResId + ", colorValue=" + this.colorValue + ", useDarkTintForSelection=" + this.useDarkTintForSelection + ")";
    }
}
