package com.samsung.android.camera.core2.device;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

/**
 * Consumer that gives one fixed TotalCaptureResult to each state callback it is applied to. Kind 1
 * reports the preview request applied; no other kind does anything (their handlers exist in no
 * class).
 */
public final class CaptureResultConsumer2 implements Consumer {
    public final int kind;
    public final TotalCaptureResult result;

    public CaptureResultConsumer2(TotalCaptureResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void accept(Object stateCallback) {
        switch (this.kind) {
            case 1:
                CamDevicePrevCaptureCallback.notifyRequestApplied(this.result, (CamDevice.PreviewStateCallback) stateCallback);
                break;
        }
    }
}
