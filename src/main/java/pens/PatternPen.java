package pens;

import pen.color.TexturePenColor;
import viewmodel.ImageViewModel;

/** A pattern pen: the texture is the pattern code, which the engine maps to its brush and texture. */
public final class PatternPen extends Pen {
    public final TexturePenColor color;

    public PatternPen(TexturePenColor color, int size) {
        super(ImageViewModel.Pattern.id, color.internalCode, size);
        this.color = color;
    }
}
