/*
 * Listener for Agif burst pictures: the started and completed events carry a request id,
 * onProgress carries an int progress, and onCaptureResult delivers the output File with a preview
 * Size.
 */
package com.samsung.android.camera.core2.callback;

import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;

import java.io.File;

public interface AgifEventCallback extends MakerCallback {
    void onAgifBurstPictureStarted(int requestId, CamDevice camDevice);

    void onProgress(int progress, CamDevice camDevice);

    void onAgifBurstPictureCompleted(int requestId, CamDevice camDevice);

    void onCaptureResult(File agifFile, Size previewSize, CamDevice camDevice);
}
