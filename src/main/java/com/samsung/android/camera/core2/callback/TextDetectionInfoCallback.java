/*
 * Reports a frame capture id as a timestamped Integer with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface TextDetectionInfoCallback extends MakerCallback {
    void onTextDetectionInfo(Long timestamp, Integer frameCaptureId, CamDevice camDevice);
}
