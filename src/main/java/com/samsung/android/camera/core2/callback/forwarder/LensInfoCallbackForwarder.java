/*
 * Delivers per-stream LensInfo changes to a LensInfoCallback on the thread of a given Handler.
 * onLensInfoChanged posts a ForwardCallbackTask with the code 24, and deliverLensInfo calls the
 * private dispatch on the current thread instead.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LensInfoCallback;

public class LensInfoCallbackForwarder extends CallbackForwarder<LensInfoCallback> implements LensInfoCallback {

    private LensInfoCallbackForwarder(LensInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverLensInfo(final LensInfoCallbackForwarder thiz,
                                         final Long streamId, final LensInfo info, final CamDevice srcDevice) {
        thiz.dispatchLensInfo(streamId, info, srcDevice);
    }

    private void dispatchLensInfo(Long streamId, LensInfo info, CamDevice srcDevice) {
        mTarget.onLensInfoChanged(streamId, info, srcDevice);
    }

    public static LensInfoCallbackForwarder newInstance(final LensInfoCallback target, Handler handler) {
        // Without a target no forwarder is made and null is returned, so callers must check before
        // registering it.
        return target != null ? new LensInfoCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onLensInfoChanged(final Long streamId, final LensInfo info, final CamDevice srcDevice) {
        mHandler.post(new ForwardCallbackTask(this, streamId, info, srcDevice, 24));
    }
}
