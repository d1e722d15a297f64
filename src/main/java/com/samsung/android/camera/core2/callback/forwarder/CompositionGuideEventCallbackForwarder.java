/*
 * Moves composition guide events onto the thread of a Handler for a CompositionGuideEventCallback.
 * These events carry no sequence number, and onCompositionGuideEvent posts a lambda that calls
 * deliverCompositionGuideEvent directly rather than a ForwardCallbackTask. The static dispatch
 * helper still offers a route to the same private deliver method, calling the target on whatever
 * thread invokes it.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.CompositionGuideEventCallback;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

public class CompositionGuideEventCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<CompositionGuideEventCallback> implements CompositionGuideEventCallback {
    private CompositionGuideEventCallbackForwarder(CompositionGuideEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchCompositionGuideEvent(com.samsung.android.camera.core2.callback.forwarder.CompositionGuideEventCallbackForwarder compositionGuideEventCallbackForwarder, CompositionGuideInfo compositionGuideInfo, CamDevice camDevice) {
        compositionGuideEventCallbackForwarder.deliverCompositionGuideEvent(compositionGuideInfo, camDevice);
    }

    private void deliverCompositionGuideEvent(CompositionGuideInfo compositionGuideInfo, CamDevice camDevice) {
        this.mTarget.onCompositionGuideEvent(compositionGuideInfo, camDevice);
    }

    /**
     * Null target gives null; callers must check before using the result.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.CompositionGuideEventCallbackForwarder newInstance(CompositionGuideEventCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.CompositionGuideEventCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onCompositionGuideEvent(CompositionGuideInfo compositionGuideInfo, CamDevice camDevice) {
        // The lambda captures both arguments at post time and runs on the handler thread; with no
        // token it cannot be removed by cancelForwardedCallbacksWithToken.
        this.mHandler.post(() -> deliverCompositionGuideEvent(compositionGuideInfo, camDevice));
    }
}
