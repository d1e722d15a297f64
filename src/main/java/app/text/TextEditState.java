package app.text;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import a6.SpanProperty;

/**
 * The 3D text being edited: its text, font type (text style position) and typeface, alignment,
 * whether it has a background, its colors and the size spans of its lines.
 */
public final class TextEditState {
    public int fontType;
    public CharSequence text;
    public Typeface typeface;
    public int alignment;
    public boolean background;
    public int[] colors = new int[0];
    public List<SpanProperty> spanProperties = new ArrayList<>();

    public TextEditState(int fontType, CharSequence text, Typeface typeface, int alignment, boolean background) {
        this.fontType = fontType;
        this.text = text;
        this.typeface = typeface;
        this.alignment = alignment;
        this.background = background;
    }
}
