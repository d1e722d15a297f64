package app.pen;

import app.pen.stroke.StrokeState;
import io.reactivex.rxjava3.core.Flowable;
import pen.color.PenColorMenu;
import pens.Pen;
import stamp.StampImageMenu;

/**
 * A pen or stamp preference: streams of its menus and of the selected pen, and methods that
 * select positions in those menus.
 */
public interface PenPreferenceView {
    public abstract Flowable<PenColorMenu> getPenColorMenu();
    public abstract Flowable<StampImageMenu> getStampImageMenu();
    public abstract Flowable<StrokeState> getStrokeSizeMenu();
    public abstract Flowable<Pen> getSelectedPen();

    /**
     * Positions index the matching menu; implementations without that menu log and ignore the
     * call.
     */
    public abstract void selectPenStrokeSize(int position);
    public abstract void selectPenColorPosition(int position);
    public abstract void selectStampImagePosition(int position);
}
