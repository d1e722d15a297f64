/*
 * Immutable value holding a pen type, the colors offered for it and the index of the chosen color,
 * with equality, hashing and text built from all three fields.
 */
package pen.color;

import app.ar.drawing.CaptureStrings;

import java.util.List;

public final class PenColorMenu {
    public final viewmodel.ImageViewModel penType;
    public final List availableColors;
    /**
     * Not checked against availableColors, so it may be negative or past the end.
     */
    public final int selectedPosition;

    public PenColorMenu(viewmodel.ImageViewModel penType, List availableColors, int selectedPosition) {
        this.penType = penType;
        this.availableColors = availableColors;
        this.selectedPosition = selectedPosition;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PenColorMenu)) {
            return false;
        }
        PenColorMenu penColorMenu = (PenColorMenu) obj;
        // penType is compared by reference, and the list is compared through Objects.equals.
        if (this.penType != penColorMenu.penType || !java.util.Objects.equals(this.availableColors, penColorMenu.availableColors) || this.selectedPosition != penColorMenu.selectedPosition) {
            return false;
        }
        return true;
    }

    /**
     * Computes (31·penType hash + list hash)·31 + selectedPosition, since Integer.hashCode returns
     * its argument; throws NullPointerException if penType or availableColors is null.
     */
    public final int hashCode() {
        return Integer.hashCode(this.selectedPosition) + ((this.availableColors.hashCode() + (this.penType.hashCode() * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("PenColorMenu(penType=");
        sb.append(this.penType);
        sb.append(", availableColors=");
        sb.append(this.availableColors);
        sb.append(", selectedPosition=");
        return CaptureStrings.appendIntAndString(sb, this.selectedPosition, ")");
    }
}
