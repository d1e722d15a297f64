package app.presenter;

import android.view.MotionEvent;

import app.ar.drawing.BaseListener;
import app.ar.engine.CommonEngine;
import app.ar.drawing.DrawingHost;
import app.contract.GestureEventPresenter;
import app.contract.GestureEventView;

/**
 * The presenter of the touch panel over the preview: it hands the touches to the AR processor while the
 * preview runs.
 */
public final class GifDrawerPresenter extends BaseDrawingPresenter implements GestureEventPresenter {

    public GifDrawerPresenter(final DrawingHost host, final BaseListener listener,
                                final GestureEventView view) {
        super(host, listener, view);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        CommonEngine commonEngine = (CommonEngine) engine;
        return commonEngine.isPreviewing() && commonEngine.arProcessor.onPreviewTouch(event);
    }

}
