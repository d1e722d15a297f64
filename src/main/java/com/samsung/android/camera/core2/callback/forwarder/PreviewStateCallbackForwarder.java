/*
 * Passes preview request lifecycle events to a wrapped PreviewStateCallback on the handler's
 * thread. Each of the three on methods posts a PreviewStateForwardTask that carries the request
 * int, the device and a code for the event. The private deliver methods call the same-named target
 * method with the int and device unchanged. Events posted from one thread keep their order,
 * because the handler runs posted runnables in the order they were queued.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;

public class PreviewStateCallbackForwarder extends CallbackForwarder<PreviewStateCallback> implements PreviewStateCallback {
    // Entry points for the posted runnables to reach the private delivery methods.
    public static void dispatchPreviewRequestRemoved(PreviewStateCallbackForwarder previewStateCallbackForwarder, int i, CamDevice camDevice) {
        previewStateCallbackForwarder.deliverPreviewRequestRemoved(i, camDevice);
    }

    public static void dispatchPreviewRequestError(PreviewStateCallbackForwarder previewStateCallbackForwarder, int i, CamDevice camDevice) {
        previewStateCallbackForwarder.deliverPreviewRequestError(i, camDevice);
    }

    public static void dispatchPreviewRequestApplied(PreviewStateCallbackForwarder previewStateCallbackForwarder, int i, CamDevice camDevice) {
        previewStateCallbackForwarder.deliverPreviewRequestApplied(i, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewStateCallback
    public void onPreviewRequestApplied(int i, CamDevice camDevice) {
        // PreviewStateForwardTask codes are 0 for removed, 1 for applied and 2 for error. Each on
        // method passes a different one.
        this.mHandler.post(new PreviewStateForwardTask(this, i, camDevice, 1));
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewStateCallback
    public void onPreviewRequestError(int i, CamDevice camDevice) {
        // Code 2, the error case.
        this.mHandler.post(new PreviewStateForwardTask(this, i, camDevice, 2));
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewStateCallback
    public void onPreviewRequestRemoved(int i, CamDevice camDevice) {
        // Code 0, the removal case.
        this.mHandler.post(new PreviewStateForwardTask(this, i, camDevice, 0));
    }

    private PreviewStateCallbackForwarder(PreviewStateCallback previewStateCallback, Handler handler) {
        super(previewStateCallback, handler);
    }

    private void deliverPreviewRequestApplied(int i, CamDevice camDevice) {
        this.mTarget.onPreviewRequestApplied(i, camDevice);
    }

    private void deliverPreviewRequestError(int i, CamDevice camDevice) {
        this.mTarget.onPreviewRequestError(i, camDevice);
    }

    private void deliverPreviewRequestRemoved(int i, CamDevice camDevice) {
        this.mTarget.onPreviewRequestRemoved(i, camDevice);
    }

    /**
     * Returns null when there is no callback to forward to. Otherwise the handler is passed on
     * unchecked.
     */
    public static PreviewStateCallbackForwarder newInstance(PreviewStateCallback previewStateCallback, Handler handler) {
        if (previewStateCallback == null) {
            return null;
        }
        return new PreviewStateCallbackForwarder(previewStateCallback, handler);
    }
}
