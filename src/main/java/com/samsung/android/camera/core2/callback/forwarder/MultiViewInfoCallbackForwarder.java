/*
 * Forwards multi-view info changes to a MultiViewInfoCallback on the given Handler's thread.
 * onMultiViewInfoChanged posts a ForwardCallbackTask with this forwarder, the Long, the
 * MultiViewInfo, the device and the code 28, then returns. dispatchMultiViewInfoChanged is the
 * static route into the private deliver method, which calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MultiViewInfoCallback;

public class MultiViewInfoCallbackForwarder extends CallbackForwarder<MultiViewInfoCallback> implements MultiViewInfoCallback {

    private MultiViewInfoCallbackForwarder(MultiViewInfoCallback multiViewInfoCallback, Handler handler) {
        super(multiViewInfoCallback, handler);
    }

    public static void dispatchMultiViewInfoChanged(MultiViewInfoCallbackForwarder multiViewInfoCallbackForwarder, Long l, MultiViewInfoCallback.MultiViewInfo multiViewInfo, CamDevice camDevice) {
        multiViewInfoCallbackForwarder.deliverMultiViewInfoChanged(l, multiViewInfo, camDevice);
    }

    private void deliverMultiViewInfoChanged(Long l, MultiViewInfoCallback.MultiViewInfo multiViewInfo, CamDevice camDevice) {
        this.mTarget.onMultiViewInfoChanged(l, multiViewInfo, camDevice);
    }

    /**
     * A null callback yields null, not a forwarder.
     */
    public static MultiViewInfoCallbackForwarder newInstance(MultiViewInfoCallback multiViewInfoCallback, Handler handler) {
        if (multiViewInfoCallback == null) {
            return null;
        }
        return new MultiViewInfoCallbackForwarder(multiViewInfoCallback, handler);
    }

    @Override
    public void onMultiViewInfoChanged(Long l, MultiViewInfoCallback.MultiViewInfo multiViewInfo, CamDevice camDevice) {
        // The live HDR, motion photo and natural blur forwarders post the same task class with 26,
        // 27 and 29, so 28 sets this one apart.
        this.mHandler.post(new ForwardCallbackTask(this, l, multiViewInfo, camDevice, 28));
    }
}
