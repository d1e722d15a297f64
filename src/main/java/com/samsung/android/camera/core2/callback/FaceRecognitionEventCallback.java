/*
 * Callback reporting face-recognition errors as int codes and extracted feature data arrays, each
 * together with the CamDevice it came from.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;

public interface FaceRecognitionEventCallback extends MakerCallback {
    void onError(int error, CamDevice camDevice);
    void onExtractFeatureData(FaceRecognitionFeatureData[] data, CamDevice camDevice);
}
