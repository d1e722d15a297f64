/*
 * Routes a picture or post-processing status to a listener, using two int values and a camera
 * device fixed at construction. A type of 0 sends the values as picture-processing progress to a
 * PictureCallback, and any other type sends them as a post-processor status to a
 * PostProcessorStatusCallback.
 */
package com.samsung.android.camera.core2.callbackutil;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;

import java.util.function.Consumer;

/**
 * Internal helper class to dispatch to listeners.
 */
public final class PictureStatusDispatcher implements Consumer {
    public final int type;
    public final CamDevice device;
    public final int firstValue;
    public final int secondValue;

    /**
     * The argument order is first value, second value, device, then type, and the type comes last
     * even though it picks the branch.
     */
    public PictureStatusDispatcher(int f, int s, CamDevice camDevice, int t) {
        type = t;
        firstValue = f;
        secondValue = s;
        device = camDevice;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final void accept(Object o) {
        // The object passed in must match the chosen branch: a PictureCallback for type 0, a
        // PostProcessorStatusCallback otherwise, or the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                CallbackHelper.PictureCallbackHelper.notifyPictureProcessProgress(this.firstValue, this.secondValue, this.device, (PictureCallback) o);
                return;
            default:
                CallbackHelper.PostProcessorStatusCallbackHelper.notifyPostProcessorStatus(this.firstValue, this.secondValue, this.device, (PostProcessorStatusCallback) o);
                return;
        }
    }
}
