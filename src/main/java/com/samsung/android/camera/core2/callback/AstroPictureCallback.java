/*
 * Receives the events of an astro capture: shutter, progress, capture availability, errors, and
 * the finished, raw and calibration pictures, each picture delivered as a ByteBuffer with its
 * PictureDataInfo. Every event names the device it came from.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface AstroPictureCallback {
    void onCalibrationPictureTaken(ByteBuffer byteBuffer, PictureDataInfo callbackPictureDataInfo, CamDevice camDevice);
    /**
     * Takes the same id and load arguments as onShutter.
     */
    void onCaptureAvailable(int astroTxtId, Long executionLoad, CamDevice camDevice);
    void onError(int errorID, CamDevice camDevice);
    void onPictureTaken(ByteBuffer byteBuffer, PictureDataInfo callbackPictureDataInfo, CamDevice camDevice);
    void onProgress(int progress, CamDevice camDevice);
    void onRawPictureTaken(ByteBuffer byteBuffer, PictureDataInfo callbackPictureDataInfo, CamDevice camDevice);
    void onShutter(int astroTxtId, Long executionLoad, CamDevice camDevice);
}
