package app.ar.request;

import app.ar.engine.CommonEngine;

/**
 * Posted when a recording is stopped. Every index tells the owner's engine event handler that the
 * recording ended; the index only tells the instances apart.
 */
public final class CallbackRunnable
implements Runnable {
    public final int index;
    public final ArRequest owner;

    public CallbackRunnable(ArRequest arRequest, int index) {
        this.index = index;
        this.owner = arRequest;
    }

    @Override
    public final void run() {
        int index = this.index;
        ArRequest2 owner = this.owner;
        switch (index) {
            case 0:
                ((CommonEngine) owner.target).eventHandler.onRecordingEnded();
                return;
            case 1:
                ((CommonEngine) owner.target).eventHandler.onRecordingEnded();
                return;
            case 2:
                ((CommonEngine) owner.target).eventHandler.onRecordingEnded();
                return;
            case 3:
                ((CommonEngine) owner.target).eventHandler.onRecordingEnded();
                return;
            default:
                ((CommonEngine) owner.target).eventHandler.onRecordingEnded();
                return;
        }
    }
}
