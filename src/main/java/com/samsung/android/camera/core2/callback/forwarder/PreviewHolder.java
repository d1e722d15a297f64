/*
 * Runnable that carries one integer from an SwNdFilterPictureCallbackForwarder to its error or
 * progress entry point, with mode choosing which one.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class PreviewHolder implements Runnable {

    /**
     * Only 0 is tested. The forwarder posts 0 for errors and 1 for progress.
     */
    public final int mode;
    public final CamDevice device;

    public final SwNdFilterPictureCallbackForwarder forwarder;
    /**
     * Holds the error flag when mode is 0, and the progress value otherwise.
     */
    public final int index;

    public PreviewHolder(
            SwNdFilterPictureCallbackForwarder swNdFilterPictureCallbackForwarder, int i, CamDevice camDevice, int i2) {
        this.mode = i2;
        this.forwarder = swNdFilterPictureCallbackForwarder;
        this.index = i;
        this.device = camDevice;
    }

    @Override
    public final void run() {
        // mode 0 forwards an error, any other mode forwards progress
        switch (this.mode) {
            case 0:
                SwNdFilterPictureCallbackForwarder.invokeError(this.forwarder, this.index, this.device);
                return;
            default:
                SwNdFilterPictureCallbackForwarder.invokeProgress(this.forwarder, this.index, this.device);
                return;
        }
    }
}
