/*
 * Reports a CaptureFailure and its CamDevice, both captured at construction, to a preview or
 * record state callback. The id chooses between the photo preview, video preview and video record
 * error notifiers.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureFailure;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;

import java.util.function.Consumer;

public final class PreviewErrorNotifier implements Consumer {
    public final CaptureFailure failure;
    public final CamDevice device;
    public final int id;

    public PreviewErrorNotifier(CaptureFailure captureFailure, CamDevice camDevice, int id) {
        this.id = id;
        this.failure = captureFailure;
        this.device = camDevice;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        CaptureFailure captureFailure = this.failure;
        CamDevice camDevice = this.device;
        // Ids 0 and 1 need a PreviewStateCallback and every other id a RecordStateCallback;
        // passing the other kind throws ClassCastException before the notifier is called.
        switch (id) {
            case 0:
                PhotoMakerBase$7.notifyPreviewRequestError(captureFailure, camDevice, (PreviewStateCallback) obj);
                return;
            case 1:
                VideoMakerBase$4.notifyPreviewRequestError(captureFailure, camDevice, (PreviewStateCallback) obj);
                return;
            default:
                VideoMakerBase$5.notifyRecordRequestError(captureFailure, camDevice, (RecordStateCallback) obj);
                return;
        }
    }
}
