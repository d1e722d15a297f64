/*
 * Defers delivery of a picture buffer with its PictureDataInfo and device. run() passes them to
 * SwNdFilterPictureCallbackForwarder as either a raw picture or the picture taken, chosen by the
 * opcode.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public final class SwNdFilterPictureTask implements Runnable {
    public final SwNdFilterPictureCallbackForwarder forwarder;
    /**
     * Stored by reference, so the forwarder sees the buffer's contents and position as they are
     * when run() executes.
     */
    public final ByteBuffer byteBuffer;
    public final PictureDataInfo pictureDataInfo;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    /**
     * Uses the same forwarder, buffer, info, device, opcode order as AstroPictureDataTask. Astro
     * uses opcode 1 for raw pictures while this class uses 0, so the values do not carry over
     * between them.
     */
    public SwNdFilterPictureTask(SwNdFilterPictureCallbackForwarder forwarder, ByteBuffer byteBuffer,
            PictureDataInfo pictureDataInfo, CamDevice camDevice, int opcode) {
        this.opcode = opcode;
        this.forwarder = forwarder;
        this.byteBuffer = byteBuffer;
        this.pictureDataInfo = pictureDataInfo;
        this.camDevice = camDevice;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        ByteBuffer byteBuffer = this.byteBuffer;
        SwNdFilterPictureCallbackForwarder swNdFilterPictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        PictureDataInfo pictureDataInfo = this.pictureDataInfo;
        // Opcode 0 reports a raw picture. Every other value, including negative ones, reports the
        // processed picture.
        switch (opcode) {
            case 0:
                SwNdFilterPictureCallbackForwarder.invokeRawPictureTaken(swNdFilterPictureCallbackForwarder, byteBuffer, pictureDataInfo, camDevice);
                return;
            default:
                SwNdFilterPictureCallbackForwarder.invokePictureTaken(swNdFilterPictureCallbackForwarder, byteBuffer, pictureDataInfo, camDevice);
                return;
        }
    }
}
