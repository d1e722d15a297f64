package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureFailure;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

/**
 * Consumer that reports one CaptureFailure to each state callback it is applied to. Kind 1 reports
 * it to a preview state callback; no other kind does anything (their handlers exist in no class).
 */
public final class CaptureFailureConsumer implements Consumer {
    public final int kind;
    public final CaptureFailure failure;

    public CaptureFailureConsumer(CaptureFailure failure, int kind) {
        this.kind = kind;
        this.failure = failure;
    }

    @Override // java.util.function.Consumer
    public void accept(Object stateCallback) {
        switch (this.kind) {
            case 1:
                CamDevicePrevCaptureCallback.notifyRequestError(this.failure, (CamDevice.PreviewStateCallback) stateCallback);
                return;
        }
    }
}
