package app.ar.engine;

import android.graphics.Bitmap;

import worker.EngineRef;
import app.presenter.BottomPanelPresenter;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FacialAttributeEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.QRCodeDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SingleBokehEventCallbackForwarder;
import com.samsung.android.camera.core2.processor.util.PostProcessorLoggingService;

/**
 * Runs one deferred call. kind picks the receiver type and decides how recipient and payload are
 * cast, so pairing a kind with the wrong objects throws ClassCastException in run.
 */
public final class ForwardingTask implements Runnable {
    public final int arg1;
    public final int kind;
    public final Object recipient;
    public final Object payload;

    public ForwardingTask(int arg1, int kind, Object recipient, Object payload) {
        this.kind = kind;
        this.recipient = recipient;
        this.payload = payload;
        this.arg1 = arg1;
    }

    /**
     * Camera-event form: tag becomes kind and the camera is stored as payload, which matches the
     * casts in cases 1 to 4.
     */
    public ForwardingTask(CallbackForwarder callbackForwarder, int arg1, CamDevice camera, int tag) {
        this.kind = tag;
        this.recipient = callbackForwarder;
        this.arg1 = arg1;
        this.payload = camera;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int arg1 = this.arg1;
        Object payload = this.payload;
        Object recipient = this.recipient;
        // kind picks the receiver type and the call made on it
        switch (kind) {
            case 0:
                Bitmap bitmap = (Bitmap) payload;
                // Kind 0 expects an EngineRef whose engine is a CommonEngine. A null
                // previewCallback makes the task a no-op.
                BottomPanelPresenter callback = ((EngineRef) recipient).engine.previewCallback;
                if (callback != null) {
                    callback.showRecordedVideoThumbnail(bitmap, arg1);
                    return;
                }
                return;
            case 1:
                CamDeviceStateCallbackForwarder.d((CamDeviceStateCallbackForwarder) recipient, (CamDevice) payload, arg1);
                return;
            case 2:
                FacialAttributeEventCallbackForwarder.b((FacialAttributeEventCallbackForwarder) recipient, arg1, (CamDevice) payload);
                return;
            case 3:
                QRCodeDetectionEventCallbackForwarder.a((QRCodeDetectionEventCallbackForwarder) recipient, arg1, (CamDevice) payload);
                return;
            case 4:
                SingleBokehEventCallbackForwarder.a((SingleBokehEventCallbackForwarder) recipient, arg1, (CamDevice) payload);
                return;
            // Every kind outside 0 to 4 ends up here, so payload must then be a String.
            default:
                PostProcessorLoggingService.c((PostProcessorLoggingService) recipient, (String) payload, arg1);
                return;
        }
    }
}
