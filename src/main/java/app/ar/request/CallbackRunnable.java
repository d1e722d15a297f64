package app.ar.request;

import app.ar.engine.CommonEngine;

/**
 * Every index runs the same report call on the owner's engine settings. The index only tells the
 * instances apart.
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
                ((CommonEngine) owner.target).settings.report();
                return;
            case 1:
                ((CommonEngine) owner.target).settings.report();
                return;
            case 2:
                ((CommonEngine) owner.target).settings.report();
                return;
            case 3:
                ((CommonEngine) owner.target).settings.report();
                return;
            default:
                ((CommonEngine) owner.target).settings.report();
                return;
        }
    }
}
