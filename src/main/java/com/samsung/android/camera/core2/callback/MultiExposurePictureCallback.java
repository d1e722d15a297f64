package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * Started and Completed bracket one burst identified by burstShotId; the per-capture callbacks
 * below are keyed by requestId instead.
 */
public interface MultiExposurePictureCallback {
    /**
     * When the burst shot has started
     *
     * @param burstShotId  Burst shot id
     */
    void onMultiExposureBurstPictureStarted(int burstShotId, CamDevice camDevice);

    /**
     * When the burst shot is completed
     *
     * @param burstShotId  Burst shot id
     */
    void onMultiExposureBurstPictureCompleted(int burstShotId, CamDevice camDevice);

    void onShutter(int requestId, Long timestamp, CamDevice camDevice);
    void onCaptureAvailable(int requestId, Long completedFrameCount, CamDevice camDevice);
    void onError(int requestId, CamDevice camDevice);
}
