/*
 * Delivers burst shot frame-rate changes to a BurstShotFpsCallback on the thread of a Handler. The
 * on-method posts a ForwardCallbackTask tagged with mForwardToken, so it can be cancelled. The
 * static dispatch helper reaches the private deliver method, which calls the target directly.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstShotFpsCallback;

public class BurstShotFpsCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<BurstShotFpsCallback> implements BurstShotFpsCallback {
    private BurstShotFpsCallbackForwarder(BurstShotFpsCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchBurstShotFpsChanged(com.samsung.android.camera.core2.callback.forwarder.BurstShotFpsCallbackForwarder burstShotFpsCallbackForwarder, Long sequenceNumber, Integer fps, CamDevice camDevice) {
        burstShotFpsCallbackForwarder.deliverBurstShotFpsChanged(sequenceNumber, fps, camDevice);
    }

    private void deliverBurstShotFpsChanged(Long sequenceNumber, Integer fps, CamDevice camDevice) {
        this.mTarget.onBurstShotFpsChanged(sequenceNumber, fps, camDevice);
    }

    /**
     * Null target gives a null forwarder, not an exception from this method.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.BurstShotFpsCallbackForwarder newInstance(BurstShotFpsCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.BurstShotFpsCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onBurstShotFpsChanged(Long sequenceNumber, Integer fps, CamDevice camDevice) {
        // A 0 ms delay plus the token makes this task removable by
        // cancelForwardedCallbacksWithToken while it is still queued.
        this.mHandler.postDelayed(new ForwardCallbackTask(this, sequenceNumber, fps, camDevice, 10), this.mForwardToken, 0L);
    }
}
