/*
 * Passes camera debug info byte arrays to a CameraRunningDebugInfoCallback on the thread of a
 * Handler. The on-method posts a ForwardCallbackTask with the sequence, array and device. The
 * static dispatch helper reaches the private deliver method, which calls the target on the current
 * thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.CameraRunningDebugInfoCallback;

public class CameraRunningDebugInfoCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<CameraRunningDebugInfoCallback> implements CameraRunningDebugInfoCallback {
    private CameraRunningDebugInfoCallbackForwarder(CameraRunningDebugInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchCameraRunningDebugInfoChanged(com.samsung.android.camera.core2.callback.forwarder.CameraRunningDebugInfoCallbackForwarder cameraRunningDebugInfoCallbackForwarder, Long sequence, byte[] bArr, CamDevice camDevice) {
        cameraRunningDebugInfoCallbackForwarder.deliverCameraRunningDebugInfoChanged(sequence, bArr, camDevice);
    }

    private void deliverCameraRunningDebugInfoChanged(Long sequence, byte[] bArr, CamDevice camDevice) {
        this.mTarget.onCameraRunningDebugInfoChanged(sequence, bArr, camDevice);
    }

    /**
     * A null target returns null, so every caller must handle a missing forwarder.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.CameraRunningDebugInfoCallbackForwarder newInstance(CameraRunningDebugInfoCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.CameraRunningDebugInfoCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onCameraRunningDebugInfoChanged(Long sequence, byte[] bArr, CamDevice camDevice) {
        // Posted without mForwardToken, so cancelForwardedCallbacksWithToken leaves this task in
        // the queue; the array reference is what gets queued.
        this.mHandler.post(new ForwardCallbackTask(this, sequence, bArr, camDevice, 11));
    }
}
