package pens;

import pen.color.SolidPenColor;
import viewmodel.ImageViewModel;

/** A Regular pen: the texture is the color value. */
public final class RegularPen extends Pen {
    public final SolidPenColor color;

    public RegularPen(SolidPenColor color, int size) {
        super(ImageViewModel.Regular.id, color.colorValue, size);
        this.color = color;
    }
}
