/*
 * Relays bokeh info events from the calling thread to a BokehInfoCallback on the thread of a given
 * Handler. Each on-method wraps this forwarder, its arguments and an int selector in a
 * ForwardCallbackTask and posts it. The static dispatch helpers are the non-private route to the
 * private deliver methods, which call the target on whatever thread runs them. The V1 and V2
 * events share one target and one handler queue.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BokehInfoCallback;

public class BokehInfoCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<BokehInfoCallback> implements BokehInfoCallback {
    private BokehInfoCallbackForwarder(BokehInfoCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Calls the target at once on the current thread, with no posting, so the caller decides which
     * thread the target runs on.
     */
    public static void dispatchBokehInfoV2Changed(com.samsung.android.camera.core2.callback.forwarder.BokehInfoCallbackForwarder bokehInfoCallbackForwarder, Long sequenceNumber, BokehInfo_V2 bokehInfo, CamDevice camDevice) {
        bokehInfoCallbackForwarder.deliverBokehInfoV2Changed(sequenceNumber, bokehInfo, camDevice);
    }

    public static void dispatchBokehInfoChanged(com.samsung.android.camera.core2.callback.forwarder.BokehInfoCallbackForwarder bokehInfoCallbackForwarder, Long sequenceNumber, BokehInfo bokehInfo, CamDevice camDevice) {
        bokehInfoCallbackForwarder.deliverBokehInfoChanged(sequenceNumber, bokehInfo, camDevice);
    }

    private void deliverBokehInfoChanged(Long sequenceNumber, BokehInfo bokehInfo, CamDevice camDevice) {
        this.mTarget.onBokehInfoChanged(sequenceNumber, bokehInfo, camDevice);
    }

    private void deliverBokehInfoV2Changed(Long sequenceNumber, BokehInfo_V2 bokehInfo, CamDevice camDevice) {
        this.mTarget.onBokehInfoV2Changed(sequenceNumber, bokehInfo, camDevice);
    }

    /**
     * Returns null instead of a forwarder when target is null, so callers must check the result; a
     * null handler still reaches the base constructor's check.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.BokehInfoCallbackForwarder newInstance(BokehInfoCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.BokehInfoCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onBokehInfoChanged(Long sequenceNumber, BokehInfo bokehInfo, CamDevice camDevice) {
        // Posted with plain post(), which attaches no token, so cancelForwardedCallbacksWithToken
        // leaves a pending bokeh task queued.
        this.mHandler.post(new ForwardCallbackTask(this, sequenceNumber, bokehInfo, camDevice, 5));
    }

    @Override
    public void onBokehInfoV2Changed(Long sequenceNumber, BokehInfo_V2 bokehInfo, CamDevice camDevice) {
        // Gets the same arguments as the V1 path except the selector, which must stay distinct
        // from the V1 value.
        this.mHandler.post(new ForwardCallbackTask(this, sequenceNumber, bokehInfo, camDevice, 6));
    }
}
