/*
 * Forwards facial attribute results and errors to a FacialAttributeEventCallback on a Handler's
 * thread. Errors go through a private dispatch method, which deliverError can also call directly
 * on the current thread, while results are posted as a lambda that calls the target straight away,
 * with no dispatch or deliver counterpart.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;


import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FacialAttributeEventCallback;

public class FacialAttributeEventCallbackForwarder extends CallbackForwarder<FacialAttributeEventCallback>
        implements FacialAttributeEventCallback {
    private FacialAttributeEventCallbackForwarder(FacialAttributeEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static void deliverError(final FacialAttributeEventCallbackForwarder thiz, final int error, final CamDevice
            srcDevice) {
        thiz.dispatchError(error, srcDevice);
    }

    private void dispatchError(int error, CamDevice srcDevice) {
        mTarget.onError(error, srcDevice);
    }

    public static FacialAttributeEventCallbackForwarder newInstance(final FacialAttributeEventCallback target,
            Handler handler) {
        return target != null ? new FacialAttributeEventCallbackForwarder(target, handler) : null;
    }

    @Override
    public void onError(final int error, final CamDevice srcDevice) {
        // The int error is captured by value, so the posted lambda sees exactly the code passed in
        // even if the caller moves on.
        mHandler.post(() -> dispatchError(error, srcDevice));
    }

    @Override
    public void onFacialAttributeResult(long callbackId, byte[] data, CamDevice srcDevice) {
        mHandler.post(() -> mTarget.onFacialAttributeResult(callbackId, data, srcDevice));
    }
}
