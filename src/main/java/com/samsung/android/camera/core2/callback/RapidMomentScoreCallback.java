/*
 * Receives a timestamped array of long scores with the reporting CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface RapidMomentScoreCallback extends MakerCallback {
    void onRapidMomentScore(Long timestamp, long[] scores, CamDevice camDevice);
}
