package app.pen;

import streams.SelectionStream;

/**
 * A pen or stamp preference: streams of its menus and of the selected pen, and methods that
 * select positions in those menus.
 */
public interface PenPreferenceView {
    public abstract SelectionStream getPenColorMenu();
    public abstract SelectionStream getStampImageMenu();
    public abstract SelectionStream getStrokeSizeMenu();
    public abstract SelectionStream getSelectedPen();

    /**
     * Positions index the matching menu; implementations without that menu log and ignore the
     * call.
     */
    public abstract void selectPenStrokeSize(int position);
    public abstract void selectPenColorPosition(int position);
    public abstract void selectStampImagePosition(int position);
}
