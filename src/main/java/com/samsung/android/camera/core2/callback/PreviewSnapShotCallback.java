/*
 * Delivers a preview snapshot as a ByteBuffer with its Size, or an error that carries only the
 * CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;

import java.nio.ByteBuffer;

public interface PreviewSnapShotCallback extends MakerCallback {
    void onPreviewSnapShotTaken(ByteBuffer data, Size size, CamDevice camDevice);

    void onError(CamDevice camDevice);
}
