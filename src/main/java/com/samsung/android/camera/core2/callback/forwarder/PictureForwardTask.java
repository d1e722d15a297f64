/*
 * Runnable that hands a picture buffer, its PictureDataInfo and the device to one of two static
 * dispatch methods of PictureCallbackForwarder, chosen by mode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public final class PictureForwardTask implements Runnable {

    public final PictureCallbackForwarder forwarder;
    public final ByteBuffer buffer;
    public final PictureDataInfo info;
    public final CamDevice device;

    public final int mode;

    /**
     * Every field is set once here and only read by run, so the task can be queued and run later
     * on another thread.
     */
    public PictureForwardTask(PictureCallbackForwarder forwarder, ByteBuffer buffer, PictureDataInfo info, CamDevice device, int mode) {
        this.forwarder = forwarder;
        this.buffer = buffer;
        this.info = info;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Only mode 0 goes to dispatchPictureTaken; any other value, e.g. 1 or -1, goes to
        // dispatchProcessingPictureTaken.
        switch (this.mode) {
            case 0:
                PictureCallbackForwarder.dispatchPictureTaken(this.forwarder, this.buffer, this.info, this.device);
                return;
            default:
                PictureCallbackForwarder.dispatchProcessingPictureTaken(this.forwarder, this.buffer, this.info, this.device);
                return;
        }
    }

}
