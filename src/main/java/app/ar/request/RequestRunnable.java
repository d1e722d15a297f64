package app.ar.request;

import app.ar.engine.CommonEngine;

/**
 * Posted when a recording is cancelled. Every actionType, including unknown ones, tells the
 * target engine's event handler that the recording ended in the same way.
 */
public final class RequestRunnable implements Runnable {
    public final int actionType;
    public final ArRequest _request;

    public RequestRunnable(final ArRequest request, final int actionType) {
        this.actionType = actionType;
        this._request = request;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ArRequest2 arRequest2 = this._request;
        switch (this.actionType) {
            case 0:
                ((CommonEngine) arRequest2.target).eventHandler.onRecordingEnded();
                return;
            case 1:
                ((CommonEngine) arRequest2.target).eventHandler.onRecordingEnded();
                return;
            case 2:
                ((CommonEngine) arRequest2.target).eventHandler.onRecordingEnded();
                return;
            case 3:
                ((CommonEngine) arRequest2.target).eventHandler.onRecordingEnded();
                return;
            default:
                ((CommonEngine) arRequest2.target).eventHandler.onRecordingEnded();
                return;
        }
    }
}
