/*
 * Burst capture listener: start and completion events carry a sequence id, and each picture
 * arrives as a ByteBuffer with its PictureDataInfo; it does not extend MakerCallback.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface BurstPictureCallback {
    void onBurstPictureStarted(int sequenceId, CamDevice camDevice);

    void onBurstPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onBurstPictureCompleted(int sequenceId, CamDevice camDevice);
}
