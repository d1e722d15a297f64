/*
 * Presenter for the stroke preview popup: it hides the popup as soon as it is built and creates a
 * WeakTargetHandler bound to itself with an extra argument of 0, adding no lifecycle behaviour of
 * its own.
 */
package app.presenter;

import android.view.View;

import contract.StrokePreviewComponent;
import contract.StrokePreviewContract;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.beltetra.ui.WeakTargetHandler;

import com.samsung.android.ardrawing.main.ui.view.StrokePreviewPopup;

public final class StrokePreviewPresenter extends BaseDrawingPresenter implements StrokePreviewComponent {

    public final WeakTargetHandler handler;

    public StrokePreviewPresenter(DrawingHost host, BaseListener listener, StrokePreviewContract previewView) {
        super( host, listener, previewView);
        ((StrokePreviewPopup) previewView).setVisibility(View.INVISIBLE);
        this.handler  = new WeakTargetHandler(this, 0);
    }
}
