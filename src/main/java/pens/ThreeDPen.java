package pens;

import pen.color.SolidPenColor;
import viewmodel.ImageViewModel;

/** A 3D pen: the texture is the color value. */
public final class ThreeDPen extends Pen {
    public final SolidPenColor color;

    public ThreeDPen(SolidPenColor color, int size) {
        super(ImageViewModel.ThreeD.id, color.colorValue, size);
        this.color = color;
    }
}
