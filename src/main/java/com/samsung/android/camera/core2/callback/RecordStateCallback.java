/*
 * Has the same three sequence-id outcomes as PreviewStateCallback, but for record requests, and it
 * does not extend MakerCallback.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface RecordStateCallback {
    void onRecordRequestApplied(int sequenceId, CamDevice camDevice);

    void onRecordRequestError(int sequenceId, CamDevice camDevice);

    void onRecordRequestRemoved(int sequenceId, CamDevice camDevice);
}
