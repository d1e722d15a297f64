package pens;

import stamp.StampType;
import viewmodel.ImageViewModel;

/** A stamp: the texture is the stamp id. Stamps have no stroke size menu, so the stroke is 0. */
public final class StampPen extends Pen {
    public final StampType stamp;

    public StampPen(StampType stamp) {
        super(ImageViewModel.Stamp.id, stamp.id, 0);
        this.stamp = stamp;
    }
}
