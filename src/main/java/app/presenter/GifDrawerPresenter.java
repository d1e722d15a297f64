package app.presenter;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.contract.GestureEventPresenter;
import app.contract.GestureEventView;

/**
 * Adds no behaviour of its own beyond the base presenter.
 */
public final class GifDrawerPresenter extends BaseDrawingPresenter implements GestureEventPresenter {

    public GifDrawerPresenter(final DrawingHost host, final BaseListener listener,
                                final GestureEventView view) {
        super(host, listener, view);
    }

}
