/*
 * Holds a multi-picture capture callback and a CameraCaptureSession. Each Pair passed to accept
 * goes with them to one of two completion dispatch methods, chosen by kind.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Pair;

import java.util.function.Consumer;

public final class MultiPicSessionConsumer implements Consumer {
    public final int kind;
    public final CamDeviceMultiPicCaptureCallback callback;
    public final CameraCaptureSession session;

    public MultiPicSessionConsumer(CamDeviceMultiPicCaptureCallback cb, CameraCaptureSession session, int kind) {
        this.kind = kind;
        this.callback = cb;
        this.session = session;
    }

    @Override
    public void accept(Object bookkeeper) {
        // The argument is cast to a raw Pair, so its element types are not checked here. A wrong
        // payload fails only inside the dispatch method. Kind 0 calls dispatchProgressCompletion
        // and any other kind calls dispatchStartedCompletion.
        switch (this.kind) {
            case 0:
                CamDeviceMultiPicCaptureCallback.dispatchProgressCompletion(
                        this.callback, this.session, (Pair) bookkeeper);
                return;
            default:
                CamDeviceMultiPicCaptureCallback.dispatchStartedCompletion(this.callback, this.session, (Pair) bookkeeper);
                return;
        }
    }
}
