/*
 * Defers a picture pipeline event carrying an integer code. run() passes the code and device to
 * one of five dispatch methods on PictureCallbackForwarder: post-processing error, error,
 * progress, and the completion or stop of post-processing frame collection.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;

public final class PictureEventTask implements Runnable {
    public final PictureCallbackForwarder forwarder;
    public final int eventCode;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * The event code precedes the opcode, and both are ints, so swapping them still compiles and
     * routes the event to another callback.
     */
    public PictureEventTask(int eventCode, int opcode, CamDevice camDevice,
            PictureCallbackForwarder pictureCallbackForwarder) {
        this.opcode = opcode;
        this.forwarder = pictureCallbackForwarder;
        this.eventCode = eventCode;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        PictureCallbackForwarder pictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        int eventCode = this.eventCode;
        // 0 is a post-processing error, 1 an error, 2 progress and 3 frame collection completed.
        // Any other value reports frame collection stopped.
        switch (opcode) {
            case 0:
                PictureCallbackForwarder.dispatchPostProcessingError(pictureCallbackForwarder, eventCode, camDevice);
                return;
            case 1:
                PictureCallbackForwarder.dispatchError(pictureCallbackForwarder, eventCode, camDevice);
                return;
            case 2:
                PictureCallbackForwarder.dispatchProgress(pictureCallbackForwarder, eventCode, camDevice);
                return;
            case 3:
                PictureCallbackForwarder.dispatchPostProcessingFrameCollectionCompleted(pictureCallbackForwarder, eventCode, camDevice);
                return;
            default:
                PictureCallbackForwarder.dispatchPostProcessingFrameCollectionStopped(pictureCallbackForwarder, eventCode, camDevice);
                return;
        }
    }
}
