/*
 * Defers delivery of a thumbnail buffer with its ThumbnailCallback.DataInfo and device. run()
 * hands them to ThumbnailCallbackForwarder through invokeThumbnailTaken or
 * invokeDraftThumbnailTaken, chosen by the opcode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;

import java.nio.ByteBuffer;

public final class ThumbnailTask implements Runnable {
    public final ThumbnailCallbackForwarder forwarder;
    /**
     * Stored by reference, so changes made to the buffer before run() executes are visible to the
     * callback.
     */
    public final ByteBuffer byteBuffer;
    public final ThumbnailCallback.DataInfo dataInfo;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * The same buffer, info and device are taken whichever callback is chosen, so one task type
     * covers both thumbnail kinds.
     */
    public ThumbnailTask(ThumbnailCallbackForwarder forwarder, ByteBuffer byteBuffer, ThumbnailCallback.DataInfo dataInfo,
            CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.byteBuffer = byteBuffer;
        this.dataInfo = dataInfo;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        ByteBuffer byteBuffer = this.byteBuffer;
        ThumbnailCallbackForwarder thumbnailCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        ThumbnailCallback.DataInfo dataInfo = this.dataInfo;
        switch (opcode) {
            case 0:
                ThumbnailCallbackForwarder.invokeThumbnailTaken(thumbnailCallbackForwarder, byteBuffer, dataInfo, camDevice);
                return;
            // Only opcode 0 means thumbnail taken. Every other value is dispatched as a draft
            // thumbnail.
            default:
                ThumbnailCallbackForwarder.invokeDraftThumbnailTaken(thumbnailCallbackForwarder, byteBuffer, dataInfo, camDevice);
                return;
        }
    }
}
