/*
 * Reports the counts of activated and pending post-processor sequences with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface PostProcessorStatusCallback extends MakerCallback {
    void onPostProcessorSequenceCountChanged(int activatedSequenceCount, int pendingSequenceCount, CamDevice camDevice);
}
