/*
 * Delivers composition guide info updates to a CompositionGuideInfoCallback on the thread of a
 * Handler. Unlike the event forwarder, each update carries a sequence number and is posted as a
 * ForwardCallbackTask with this forwarder, its arguments and an int selector. The static dispatch
 * helper reaches the private deliver method, which calls the target synchronously.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.CompositionGuideInfoCallback;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

public class CompositionGuideInfoCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<CompositionGuideInfoCallback> implements CompositionGuideInfoCallback {
    private CompositionGuideInfoCallbackForwarder(CompositionGuideInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchCompositionGuideInfo(com.samsung.android.camera.core2.callback.forwarder.CompositionGuideInfoCallbackForwarder compositionGuideInfoCallbackForwarder, Long sequence, CompositionGuideInfo compositionGuideInfo, CamDevice camDevice) {
        compositionGuideInfoCallbackForwarder.deliverCompositionGuideInfo(sequence, compositionGuideInfo, camDevice);
    }

    private void deliverCompositionGuideInfo(Long sequence, CompositionGuideInfo compositionGuideInfo, CamDevice camDevice) {
        this.mTarget.onCompositionGuideInfo(sequence, compositionGuideInfo, camDevice);
    }

    /**
     * Returns null for a null target; a null handler reaches the base constructor's check.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.CompositionGuideInfoCallbackForwarder newInstance(CompositionGuideInfoCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.CompositionGuideInfoCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onCompositionGuideInfo(Long sequence, CompositionGuideInfo compositionGuideInfo, CamDevice camDevice) {
        // Posted without a token, so a queued update survives cancelForwardedCallbacksWithToken.
        this.mHandler.post(new ForwardCallbackTask(this, sequence, compositionGuideInfo, camDevice, 13));
    }
}
