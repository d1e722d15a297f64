/*
 * Panorama capture listener covering errors, per-frame and max-frame capture notices, direction
 * and rect changes, live preview and UI image bytes, stitching progress, a move-slowly hint and
 * the final File.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.io.File;

public interface PanoramaEventCallback extends MakerCallback {
    void onError(int errorCode, CamDevice camDevice);

    void onCaptured(CamDevice camDevice);

    void onCapturedMaxFrames(CamDevice camDevice);

    void onCaptureResult(File file, CamDevice camDevice);

    void onDirectionChanged(int direction, CamDevice camDevice);

    void onLivePreviewData(byte[] data, CamDevice camDevice);

    void onMoveSlowly(CamDevice camDevice);

    void onProgressStitching(int progress, CamDevice camDevice);

    void onRectChanged(int left, int top, CamDevice camDevice);

    void onUIImageData(byte[] data, CamDevice camDevice);
}
