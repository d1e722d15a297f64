/*
 * Delivers preview images to a wrapped PreviewCallback through a BufferForwarder, not a handler.
 * onPreviewFrame hands each Image to the forwarder. The ForwardCallback installed by
 * setBufferForwarder then gives the forwarded buffer to the target, with a DataInfo built from its
 * size, timestamp and format. Frames that arrive while no forwarder is set are dropped without any
 * log.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.util.CLog;

public class PreviewBufferCallbackForwarder extends BufferCallbackForwarder<PreviewCallback> {
    private static final CLog.Tag TAG = new CLog.Tag("BufferCallbackForwarder");

    public static CLog.Tag getTag() {
        return TAG;
    }

    private PreviewBufferCallbackForwarder(PreviewCallback previewCallback) {
        super(previewCallback);
    }

    public static PreviewBufferCallbackForwarder newInstance(PreviewCallback target) {
        if (target == null) {
            return null;
        }
        return new PreviewBufferCallbackForwarder(target);
    }

    public void onPreviewFrame(Image image, CamDevice camDevice) {
        // The field is read once into a local. This way the null check and the forward call use
        // the same forwarder, even if setBufferForwarder replaces the field in between.
        BufferForwarder bufferForwarder = this.mBufferForwarder;
        if (bufferForwarder != null) {
            bufferForwarder.forward(image, null, camDevice);
        }
    }

    @Override
    public void setBufferForwarder(BufferForwarder bufferForwarder) {
        if (bufferForwarder != null) {
            // The callback is attached before the field is assigned. Passing null just clears the
            // field and does not touch the previous forwarder.
            bufferForwarder.setForwardCallback(new BufferForwarder.ForwardCallback() {
                @Override // com.samsung.android.camera.core2.callbackutil.BufferForwarder.ForwardCallback
                public void onBufferForward(BufferForwarder.ForwardData forwardData) {
                    // ForwardData without a format is logged with its toString and is not passed
                    // to the target.
                    if (forwardData.format != null) {
                        PreviewBufferCallbackForwarder.this.mTarget.onPreviewFrame(forwardData.forwardBuffer, new PreviewCallback.DataInfo(forwardData.size, forwardData.timestamp, forwardData.format), forwardData.camDevice);
                        return;
                    }
                    CLog.e(PreviewBufferCallbackForwarder.getTag(), "onBufferForward : %s", forwardData.toString());
                }

                @Override // com.samsung.android.camera.core2.callbackutil.BufferForwarder.ForwardCallback
                public void onNotify(BufferForwarder.ForwardData forwardData) {
                }
            });
        }
        this.mBufferForwarder = bufferForwarder;
    }
}
