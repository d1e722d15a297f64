/*
 * Passes rapid moment scores to a wrapped RapidMomentScoreCallback on the handler's thread. It
 * posts a CallbackInfoTask with the Long, the long array and the device. The private deliver
 * method gives these to the target unchanged. newInstance builds instances and returns null for a
 * null callback.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RapidMomentScoreCallback;

public class RapidMomentScoreCallbackForwarder extends CallbackForwarder<RapidMomentScoreCallback> implements RapidMomentScoreCallback {
    // Entry point for the posted runnable to reach the private delivery method.
    public static void dispatchRapidMomentScore(RapidMomentScoreCallbackForwarder rapidMomentScoreCallbackForwarder, Long l, long[] jArr, CamDevice camDevice) {
        rapidMomentScoreCallbackForwarder.deliverRapidMomentScore(l, jArr, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.RapidMomentScoreCallback
    public void onRapidMomentScore(Long l, long[] jArr, CamDevice camDevice) {
        // Code 6 of CallbackInfoTask. Preview frames use 4, snapshots 5 and raw pictures 7.
        this.mHandler.post(new CallbackInfoTask(this, l, jArr, camDevice, 6));
    }

    private RapidMomentScoreCallbackForwarder(RapidMomentScoreCallback rapidMomentScoreCallback, Handler handler) {
        super(rapidMomentScoreCallback, handler);
    }

    private void deliverRapidMomentScore(Long l, long[] jArr, CamDevice camDevice) {
        this.mTarget.onRapidMomentScore(l, jArr, camDevice);
    }

    /**
     * The handler is not checked for null here. Only the callback is.
     */
    public static RapidMomentScoreCallbackForwarder newInstance(RapidMomentScoreCallback rapidMomentScoreCallback, Handler handler) {
        if (rapidMomentScoreCallback == null) {
            return null;
        }
        return new RapidMomentScoreCallbackForwarder(rapidMomentScoreCallback, handler);
    }
}
