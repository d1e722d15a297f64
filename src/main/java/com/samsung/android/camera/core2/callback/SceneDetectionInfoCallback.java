/*
 * Delivers scene types as a long array, tagged with a timestamp and a request id.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface SceneDetectionInfoCallback extends MakerCallback {
    void onSceneDetectionInfo(Long timestamp, int requestId, long[] type, CamDevice camDevice);
}
