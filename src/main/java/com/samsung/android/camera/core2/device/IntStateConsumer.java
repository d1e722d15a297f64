package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

/**
 * Consumer that passes one fixed sequence id to each preview state callback it is given: kind 2
 * reports a completed sequence, kind 3 an aborted one; no other kind does anything (their handlers
 * exist in no class).
 */
public final class IntStateConsumer implements Consumer {
    public final int kind;
    public final int value;

    public IntStateConsumer(int i, int kind) {
        this.kind = kind;
        this.value = i;
    }

    @Override // java.util.function.Consumer
    public void accept(Object cb) {
        switch (this.kind) {
            case 2:
                CamDevicePrevCaptureCallback.notifySequenceCompleted(this.value, (CamDevice.PreviewStateCallback) cb);
                return;
            case 3:
                CamDevicePrevCaptureCallback.notifySequenceAborted(this.value, (CamDevice.PreviewStateCallback) cb);
                return;
        }
    }
}
