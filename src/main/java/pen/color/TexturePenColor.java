/*
 * Pen color that adds an internal code and a texture resource id to the three PenColorItem values.
 * The two extra values can be read only as public fields, since the interface has no getters for
 * them. All five fields decide equality, hashing and text, and an instanceof check keeps a texture
 * color from ever being equal to a solid one.
 */
package pen.color;

public final class TexturePenColor implements PenColorItem {
    public final int nameResId;
    public final int internalCode;
    public final int textureResourceId;
    public final int colorValue;
    public final boolean useDarkTintForSelection;

    /**
     * Takes the flag first, while SolidPenColor takes it last; the four ints are stored in the
     * order given.
     */
    public TexturePenColor(boolean useDarkTintForSelection, int nameResId, int internalCode, int textureResourceId, int colorValue) {
        this.nameResId = nameResId;
        this.internalCode = internalCode;
        this.textureResourceId = textureResourceId;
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

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TexturePenColor)) {
            return false;
        }
        TexturePenColor texturePenColor = (TexturePenColor) obj;
        if (this.nameResId != texturePenColor.nameResId || this.internalCode != texturePenColor.internalCode || this.textureResourceId != texturePenColor.textureResourceId || this.colorValue != texturePenColor.colorValue || this.useDarkTintForSelection != texturePenColor.useDarkTintForSelection) {
            return false;
        }
        return true;
    }

    /**
     * Folds nameResId, internalCode, textureResourceId and colorValue with factor 31, then adds 1
     * for the flag; with every int 1 and false this gives ((31+1)·31+1)·31+1 = 30784, then
     * 30784·31 = 954304.
     */
    public final int hashCode() {
        return (this.useDarkTintForSelection ? 1 : 0) + ((Integer.hashCode(this.colorValue) + ((Integer.hashCode(this.textureResourceId) + ((Integer.hashCode(this.internalCode) + (Integer.hashCode(this.nameResId) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "Texture(nameResId=" + this.nameResId + ", internalCode=" + this.internalCode + ", textureResourceId=" + this.textureResourceId + ", colorValue=" + this.colorValue + ", useDarkTintForSelection=" + this.useDarkTintForSelection + ")";
    }
}
