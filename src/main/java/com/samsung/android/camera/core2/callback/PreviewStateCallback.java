/*
 * Tracks preview requests by sequence id through three outcomes, applied, error and removed;
 * RecordStateCallback has the same shape for recording.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface PreviewStateCallback extends MakerCallback {
    void onPreviewRequestApplied(int sequenceId, CamDevice camDevice);

    void onPreviewRequestError(int sequenceId, CamDevice camDevice);

    void onPreviewRequestRemoved(int sequenceId, CamDevice camDevice);
}
