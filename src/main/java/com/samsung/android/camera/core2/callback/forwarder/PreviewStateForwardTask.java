/*
 * Runnable that passes a preview state and the device to one of three static dispatch methods of
 * PreviewStateCallbackForwarder, chosen by mode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class PreviewStateForwardTask implements Runnable {

    public final PreviewStateCallbackForwarder forwarder;
    public final int state;
    public final CamDevice device;

    public final int mode;

    /**
     * Fields are fixed here and only read by run, so the task can be run later on any thread.
     */
    public PreviewStateForwardTask(PreviewStateCallbackForwarder forwarder, int state, CamDevice device, int mode) {
        this.forwarder = forwarder;
        this.state = state;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Mode 0 dispatches removed and 1 applied; every other value, e.g. 2 or -1, goes to
        // dispatchPreviewRequestError.
        switch (this.mode) {
            case 0:
                PreviewStateCallbackForwarder.dispatchPreviewRequestRemoved(this.forwarder, this.state, this.device);
                return;
            case 1:
                PreviewStateCallbackForwarder.dispatchPreviewRequestApplied(this.forwarder, this.state, this.device);
                return;
            default:
                PreviewStateCallbackForwarder.dispatchPreviewRequestError(this.forwarder, this.state, this.device);
                return;
        }
    }

}
