/*
 * Declares the capture events a listener receives: shutter and capture-available with an expected
 * capture time, progress and error keyed by rfc, and processed and raw picture buffers, each with
 * its PictureDataInfo.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface SwNdFilterPictureCallback {
    void onShutter(int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice);

    void onPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice);

    void onRawPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice);

    void onProgress(int rfc, CamDevice camDevice);

    void onCaptureAvailable(int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice);

    void onError(int rfc, CamDevice camDevice);
}
