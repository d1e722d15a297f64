/*
 * Feeds burst picture buffers through a BufferForwarder and turns what comes out of it back into
 * BurstPictureCallback calls. Pictures go in through forward and completion signals through
 * notify. The ForwardCallback installed by setBufferForwarder receives ForwardData, builds a
 * PictureDataInfo from its format, size and capture result, and calls the target.
 * setBufferForwarder must run first, because until it stores a forwarder both entry methods do
 * nothing.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class BurstPictureBufferCallbackForwarder extends BufferCallbackForwarder<BurstPictureCallback> {
    private static final CLog.Tag TAG = new CLog.Tag("BurstPictureBufferCallbackForwarder");

    protected BurstPictureBufferCallbackForwarder(BurstPictureCallback target) {
        super(target);
    }

    /**
     * Drops the buffer with no log when no BufferForwarder has been set.
     */
    public void onBurstPictureTaken(ImageBuffer buffer, CamDevice camDevice) {
        if (this.mBufferForwarder != null) {
            this.mBufferForwarder.forward(buffer, camDevice);
        }
    }

    /**
     * The int sequence number is handed to notify; onNotify below acts on it only if it arrives as
     * an Integer.
     */
    public void onBurstPictureCompleted(int sequenceNumber) {
        if (this.mBufferForwarder != null) {
            this.mBufferForwarder.notify(sequenceNumber);
        }
    }

    @Override
    public void setBufferForwarder(BufferForwarder bufferForwarder) {
        // The callback is installed before the forwarder is stored, so it is in place before
        // either entry method can use the forwarder.
        if (bufferForwarder != null) {
            bufferForwarder.setForwardCallback(new BufferForwarder.ForwardCallback() {
                @Override
                public void onBufferForward(BufferForwarder.ForwardData data) {
                    // Only JPEG, JPEG_R and YUV_420_888 reach the target, each with a
                    // PictureDataInfo built from the forwarded format, size and capture result.
                    switch (data.format) {
                        case JPEG:
                        case JPEG_R:
                        case YUV_420_888:
                            BurstPictureBufferCallbackForwarder.this.mTarget.onBurstPictureTaken(data.forwardBuffer, new PictureDataInfo.Builder(data.format, data.size, data.captureResult).build(), data.camDevice);
                            return;
                        // Any other format is logged as an error and dropped, so the target never
                        // sees that buffer.
                        default:
                            CLog.e(BurstPictureBufferCallbackForwarder.TAG, "BurstPictureBufferCallbackForwarder setBufferForwarder - unsupported pictureFormat %s", data.format);
                            return;
                    }
                }

                @Override
                public void onNotify(BufferForwarder.ForwardData notifyObject) {
                    Object notifyObject2 = notifyObject.notifyObject;
                    // Notify payloads that are not Integer are ignored; an Integer is unboxed as
                    // the burst sequence number and sent to the target with the device.
                    if (notifyObject2 instanceof Integer) {
                        BurstPictureBufferCallbackForwarder.this.mTarget.onBurstPictureCompleted(((Integer) notifyObject2).intValue(), notifyObject.camDevice);
                    }
                }
            });
        }
        // Stored even when null, which clears the forwarder and turns onBurstPictureTaken and
        // onBurstPictureCompleted into no-ops.
        this.mBufferForwarder = bufferForwarder;
    }

    public static CLog.Tag getTag() {
        return TAG;
    }
}
