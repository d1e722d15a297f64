/*
 * Holds one typeface choice with its id, name, index, style, weight and a mutable selection flag.
 */
package app.gif;

import android.graphics.Typeface;

import java.util.Objects;

public final class TypefaceItem {
    public final Typeface typeface;
    public final int id;
    public final String name;
    public final int index;
    public final int style;
    public final int weight;
    public boolean selected;

    /**
     * Arguments map in order to id, name, typeface, index, style and weight; each item starts
     * unselected.
     */
    public TypefaceItem(int i, String str, Typeface typeface, int i2, int i3, int i4) {
        this.name = str;
        this.id = i;
        this.typeface = typeface;
        this.index = i2;
        this.style = i3;
        this.weight = i4;
        this.selected = false;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        // Items are equal only when index, typeface and selected all match; id, name, style and
        // weight are ignored.
        if (!(obj instanceof TypefaceItem)) {
            return false;
        }
        TypefaceItem typefaceItem = (TypefaceItem) obj;
        boolean z2 = this.index == typefaceItem.index;
        boolean equals = Objects.equals(this.typeface, typefaceItem.typeface);
        boolean equals2 = Objects.equals(Boolean.valueOf(this.selected), Boolean.valueOf(typefaceItem.selected));
        if (z2 && equals && equals2) {
            z = true;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // Hashing on index alone agrees with equals, since equal items always share an index.
        return this.index;
    }
}
