package app.ar.engine;

import android.graphics.Bitmap;

import worker.EngineRef;
import app.presenter.BottomPanelPresenter;

/**
 * Runs one deferred call. Kind 0 hands a recorded video's thumbnail to the preview callback; no
 * other kind does anything.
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
                // bottomPanelPresenter makes the task a no-op.
                BottomPanelPresenter callback = ((EngineRef) recipient).engine.bottomPanelPresenter;
                if (callback != null) {
                    callback.showRecordedVideoThumbnail(bitmap, arg1);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
