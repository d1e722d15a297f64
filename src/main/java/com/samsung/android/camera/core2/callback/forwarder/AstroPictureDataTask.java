/*
 * Carries one astro picture result (a buffer, its PictureDataInfo and the device) and replays it
 * through AstroPictureCallbackForwarder when run() is called. The opcode picks the callback:
 * calibration picture, raw picture, or the final picture.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public final class AstroPictureDataTask implements Runnable {
    public final AstroPictureCallbackForwarder forwarder;
    /**
     * The buffer reference is kept as given, so its contents and position when run() executes are
     * whatever the producer left there.
     */
    public final ByteBuffer byteBuffer;
    public final PictureDataInfo pictureDataInfo;
    public final CamDevice camDevice;
    // Selects which forwarder callback run() invokes.
    public final int opcode;

    public AstroPictureDataTask(AstroPictureCallbackForwarder forwarder, ByteBuffer byteBuffer,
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
        AstroPictureCallbackForwarder astroPictureCallbackForwarder = this.forwarder;
        CamDevice camDevice = this.camDevice;
        PictureDataInfo pictureDataInfo = this.pictureDataInfo;
        // 0 selects the calibration picture and 1 the raw picture. Any other value falls to the
        // default and is delivered as the normal picture taken.
        switch (opcode) {
            case 0:
                AstroPictureCallbackForwarder.invokeCalibrationPictureTaken(astroPictureCallbackForwarder, byteBuffer, pictureDataInfo, camDevice);
                return;
            case 1:
                AstroPictureCallbackForwarder.invokeRawPictureTaken(astroPictureCallbackForwarder, byteBuffer, pictureDataInfo, camDevice);
                return;
            default:
                AstroPictureCallbackForwarder.invokePictureTaken(astroPictureCallbackForwarder, byteBuffer, pictureDataInfo, camDevice);
                return;
        }
    }
}
