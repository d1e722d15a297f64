/*
 * Delivers a picture ByteBuffer with its PictureDataInfo; like BurstPictureCallback, it does not
 * extend MakerCallback.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface RawPictureCallback {
    void onPictureTaken(ByteBuffer data, PictureDataInfo pictureDataInfo, CamDevice camDevice);
}
