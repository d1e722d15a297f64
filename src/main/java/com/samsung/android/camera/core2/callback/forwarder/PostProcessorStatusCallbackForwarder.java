/*
 * Passes post-processor sequence count changes to a wrapped PostProcessorStatusCallback on the
 * handler's thread. onPostProcessorSequenceCountChanged posts a lambda, and the lambda later calls
 * the private deliver method. That method gives the target both counts and the device unchanged.
 * The constructor is private, so newInstance is the only way to build one.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;

public class PostProcessorStatusCallbackForwarder extends CallbackForwarder<PostProcessorStatusCallback> implements PostProcessorStatusCallback {
    // Entry point for the posted runnable to reach the private delivery method.
    public static void dispatchPostProcessorSequenceCountChanged(PostProcessorStatusCallbackForwarder postProcessorStatusCallbackForwarder, int i, int i2, CamDevice camDevice) {
        postProcessorStatusCallbackForwarder.deliverPostProcessorSequenceCountChanged(i, i2, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.PostProcessorStatusCallback
    public void onPostProcessorSequenceCountChanged(int i, int i2, CamDevice camDevice) {
        // Both ints are captured by value when posted. The target sees them as they were at this
        // call, even though it runs later on the handler's thread.
        this.mHandler.post(() -> deliverPostProcessorSequenceCountChanged(i, i2, camDevice));
    }

    private PostProcessorStatusCallbackForwarder(PostProcessorStatusCallback postProcessorStatusCallback, Handler handler) {
        super(postProcessorStatusCallback, handler);
    }

    private void deliverPostProcessorSequenceCountChanged(int i, int i2, CamDevice camDevice) {
        this.mTarget.onPostProcessorSequenceCountChanged(i, i2, camDevice);
    }

    /**
     * A null callback returns null. The handler is passed on without any check.
     */
    public static PostProcessorStatusCallbackForwarder newInstance(PostProcessorStatusCallback postProcessorStatusCallback, Handler handler) {
        if (postProcessorStatusCallback == null) {
            return null;
        }
        return new PostProcessorStatusCallbackForwarder(postProcessorStatusCallback, handler);
    }
}
