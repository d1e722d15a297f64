/*
 * Picture-taking listener: onShutter carries a request id and timestamp; image data arrives as
 * processed or unprocessed ByteBuffers, each with PictureDataInfo; completion is signalled both
 * per request sequence and for the whole take; errors arrive through two separate int paths.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface STPictureCallback extends MakerCallback {
    void onShutter(int requestId, Long timestamp, CamDevice camDevice);

    void onPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onUnProcessedPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onPictureTakenWithError(int error, CamDevice camDevice);

    void onPictureSequenceCompleted(int requestId, CamDevice camDevice);

    void onPictureTakeCompleted(CamDevice camDevice);

    void onError(int error, CamDevice camDevice);
}
