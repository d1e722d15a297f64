package pens;

import pen.color.SolidPenColor;
import viewmodel.ImageViewModel;

/** A Neon pen: the texture is the color value. */
public final class NeonPen extends Pen {
    public final SolidPenColor color;

    public NeonPen(SolidPenColor color, int size) {
        super(ImageViewModel.Neon.id, color.colorValue, size);
        this.color = color;
    }
}
