/*
 * Connects the ROI overlay view to the AR engine. On start it registers as an engine listener and
 * as the AR processor's ROI listener, and clears any stored ROI entries. When the preview starts
 * it may enqueue a camera setting and then shows the view; on stop it drops its registrations. ROI
 * add and reset requests become handler messages rather than being applied directly.
 */
package app.presenter;

import android.util.Log;
import android.view.View;

import contract.RoiComponent;
import contract.RoiLayoutView;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EngineListener;
import app.ar.engine.CommonEngine;
import app.ar.request.KeyValue;
import app.ar.request.RequestType;
import app.beltetra.ui.WeakTargetHandler;
import app.core.StrokePoint;
import app.settings.ui.CameraSettings;

import com.samsung.android.ardrawing.main.ui.view.RoiView;
import com.samsung.android.camera.core2.MakerPrivateKey;

import java.util.HashMap;

public final class RoiPresenter extends BaseDrawingPresenter implements RoiComponent, EngineListener {

    public final WeakTargetHandler handler;

    public RoiPresenter(DrawingHost host, BaseListener listener, RoiLayoutView layout) {
        super( host, listener, layout);
        this.handler  = new WeakTargetHandler(this);
    }

    /**
     * Both cases carry strokePoint as the message object and differ only in the message code, so
     * the handler must tell add (2) from reset (3) by what.
     */
    public final void postRoiMessage(boolean add, StrokePoint strokePoint) {
        // 2: add ROI, 3: reset ROI
        if (add) {
            handler.sendMessage(handler.obtainMessage(2, strokePoint));
        } else {
            handler.sendMessage(handler.obtainMessage(3, strokePoint));
        }
    }

    @Override
    public final void onStartPreviewCompleted() {
        // Only cameraFacing 0 gets the retouch level request, but the view is made visible for any
        // facing.
        if (((CameraSettings) settings).cameraFacing == 0 ) {
            ((CommonEngine) engine).cameraRequests.enqueue(RequestType.SET_PRIVATE_SETTING,
                    new KeyValue(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, 4));
        }
        ((RoiView) view).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onStop() {
        CommonEngine commonEngine = (CommonEngine) engine;
        // Undoes both registrations made in onStart(), so neither callback path keeps a reference to
        // this presenter.
        commonEngine.previewRequestListener.listeners.remove(this);
        commonEngine.arProcessor.roiListener = null;
    }

    @Override
    public final void onStart() {
        ((CommonEngine) engine).addListener(this);
        ((CommonEngine) engine).arProcessor.roiListener = this;
        RoiView roiView = (RoiView) view;
        HashMap roiInfo = roiView.roiById;
        if (roiInfo != null) {
            // The map is cleared while holding its own monitor, so code that synchronizes on the
            // same map never sees a partial clear. When roiById is null there is nothing to clear
            // or redraw.
            synchronized (roiInfo) {
                Log.d("RoiView", "Clear ROI info");
                roiView.roiById.clear();
            }
            // postInvalidate schedules the redraw on the UI thread whatever thread onStart() runs on.
            roiView.postInvalidate();
        }
    }
}
