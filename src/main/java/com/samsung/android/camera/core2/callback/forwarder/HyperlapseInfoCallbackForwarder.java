/*
 * Passes per-stream HyperlapseInfo updates to a HyperlapseInfoCallback on a Handler's thread.
 * onHyperlapseInfoChanged posts a ForwardCallbackTask with the code 22, and deliverHyperlapseInfo
 * calls the private dispatch on the current thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HyperlapseInfoCallback;

public class HyperlapseInfoCallbackForwarder extends CallbackForwarder<HyperlapseInfoCallback> implements HyperlapseInfoCallback {

    /**
     * This constructor is public and does no null check, so building a forwarder with it rather
     * than through newInstance can give one whose target is null.
     */
    public HyperlapseInfoCallbackForwarder(HyperlapseInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverHyperlapseInfo(final HyperlapseInfoCallbackForwarder thiz,
                                             final Long streamId, final HyperlapseInfo info, final CamDevice srcDevice) {
        thiz.dispatchHyperlapseInfo(streamId, info, srcDevice);
    }

    private void dispatchHyperlapseInfo(Long streamId, HyperlapseInfo info, CamDevice srcDevice) {
        mTarget.onHyperlapseInfoChanged(streamId, info, srcDevice);
    }

    public static HyperlapseInfoCallbackForwarder newInstance(final HyperlapseInfoCallback target, Handler handler) {
        return target != null ? new HyperlapseInfoCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onHyperlapseInfoChanged(Long streamId, HyperlapseInfo info, CamDevice srcDevice) {
        mHandler.post(new ForwardCallbackTask(this, streamId, info, srcDevice, 22));
    }
}
