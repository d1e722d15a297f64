/*
 * Relays single bokeh results and errors to a target callback on the supplied handler's thread.
 * Results come in two forms, a NormalizedRect array and a BokehFocusedRectWithPet array, each with
 * its own override and notify method, and neither is converted into the other. newInstance returns
 * null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.container.BokehFocusedRectWithPet;
import com.samsung.android.camera.core2.container.NormalizedRect;

public class SingleBokehEventCallbackForwarder extends CallbackForwarder<SingleBokehEventCallback> implements
    SingleBokehEventCallback {
    private SingleBokehEventCallbackForwarder(SingleBokehEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static SingleBokehEventCallbackForwarder newInstance(SingleBokehEventCallback target,
        Handler handler) {
        if (target == null) {
            return null;
        }
        return new SingleBokehEventCallbackForwarder(target, handler);
    }

    @Override
    public void onSingleBokehInfoChanged(int requestId, NormalizedRect[] result, CamDevice camDevice) {
        // The result array is captured by reference, and the target reads it only when the handler
        // runs this task.
        mHandler.post(
            () -> notifySingleBokehInfoChanged(requestId, result, camDevice));
    }

    @Override
    public void onSingleBokehInfoV2Changed(int requestId, BokehFocusedRectWithPet[] result,
        CamDevice camDevice) {
        mHandler.post(() -> notifySingleBokehInfoV2Changed(requestId, result, camDevice));
    }

    @Override
    public void onError(int requestId, CamDevice camDevice) {
        // Errors are queued on the same handler as results, so the target gets them in the same
        // order they were raised relative to the results.
        mHandler.post(
            () -> notifyError(requestId, camDevice));
    }

    private void notifySingleBokehInfoChanged(int requestId, NormalizedRect[] result,
        CamDevice camDevice) {
        mTarget.onSingleBokehInfoChanged(requestId, result, camDevice);
    }

    private void notifySingleBokehInfoV2Changed(int requestId, BokehFocusedRectWithPet[] result,
        CamDevice camDevice) {
        mTarget.onSingleBokehInfoV2Changed(requestId, result, camDevice);
    }

    private void notifyError(int requestId, CamDevice camDevice) {
        mTarget.onError(requestId, camDevice);
    }
}
