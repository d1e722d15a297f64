/*
 * Adapters that sit between a BufferForwarder and a typed camera callback. The preview variant
 * feeds each preview Image into its BufferForwarder. Once a forwarder is attached, it receives the
 * forwarded result and passes the buffer, a DataInfo built from size, timestamp and format, and
 * the CamDevice on to its PreviewCallback. The burst variant has no target and only stores the
 * forwarder it is given.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.util.CLog;

/**
 * BufferCallbackForwarder abstract class
 */
public abstract class BufferCallbackForwarder<Callback_T> {

    private static final CLog.Tag TAG = new CLog.Tag(BufferCallbackForwarder.class.getSimpleName());

    /**
     * This is the callback that forwarded data is delivered to. It is null in the burst variant.
     */
    protected final Callback_T mTarget;
    protected BufferForwarder mBufferForwarder;

    protected BufferCallbackForwarder(Callback_T target) {
        this.mTarget = target;
    }

    public BufferForwarder getBufferForwarder() {
        return mBufferForwarder;
    }

    public abstract void setBufferForwarder(BufferForwarder bufferForwarder);

    public static class PreviewBufferCallbackForwarder extends BufferCallbackForwarder<PreviewCallback> {

        private PreviewBufferCallbackForwarder(PreviewCallback target) {
            super(target);
        }

        public static PreviewBufferCallbackForwarder newInstance(PreviewCallback callback) {
            // A null callback gives no forwarder at all, so callers get null rather than an
            // instance with nothing to deliver to.
            if (callback == null) {
                return null;
            } else {
                return new PreviewBufferCallbackForwarder(callback);
            }
        }

        public void onPreviewFrame(Image image, CamDevice camDevice) {
            // Frames that arrive before a forwarder is attached are dropped.
            if (mBufferForwarder != null) {
                mBufferForwarder.forward(image, null, camDevice);
            }
        }

        @Override
        public void setBufferForwarder(BufferForwarder bufferForwarder) {
            if (bufferForwarder != null) {
                BufferForwarder.ForwardCallback callback = new BufferForwarder.ForwardCallback() {
                    @Override
                    public void onBufferForward(BufferForwarder.ForwardData data) {
                        // Forwarded data without a format is logged as an error and not delivered
                        // to the target.
                        if (data.format != null) {
                            mTarget.onPreviewFrame(data.forwardBuffer, new PreviewCallback.DataInfo(data.size, data.timestamp, data.format), data.camDevice);
                        } else {
                            CLog.e(TAG, "onBufferForward : %s", data.toString());
                        }
                    }

                    @Override
                    public void onNotify(BufferForwarder.ForwardData data) {
                        // do nothing
                    }
                };
                // A null forwarder skips callback registration but still replaces the stored one,
                // so frames stop reaching any previous forwarder.
                bufferForwarder.setForwardCallback(callback);
            }
            mBufferForwarder = bufferForwarder;
        }

    }

    public static class BurstPictureBufferCallbackForwarder extends BufferCallbackForwarder<BurstPictureCallback> {

        protected BurstPictureBufferCallbackForwarder() {
            super(null);
        }

        @Override
        public void setBufferForwarder(BufferForwarder bufferForwarder) {
            mBufferForwarder = bufferForwarder;
        }
    }

}
