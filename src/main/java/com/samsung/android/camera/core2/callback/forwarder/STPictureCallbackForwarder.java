/*
 * Re-posts each still-picture event onto the supplied handler, where a private notify method
 * passes the arguments to the same method on the target. The events are shutter, processed and
 * unprocessed picture data, errors, and sequence and take completion. Construction goes through
 * newInstance, which yields null instead of a forwarder when the target is null. Each event is a
 * separate post on one handler, so the target receives them in the order the overrides were
 * called. For example, onShutter followed by onPictureTaken arrives as shutter, then picture.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public class STPictureCallbackForwarder extends CallbackForwarder<STPictureCallback> implements STPictureCallback {
    private STPictureCallbackForwarder(STPictureCallback target, Handler handler) {
        super(target, handler);
    }

    public static STPictureCallbackForwarder newInstance(STPictureCallback target, Handler handler) {
        if (target == null) {
            return null;
        }
        return new STPictureCallbackForwarder(target, handler);
    }

    @Override
    public void onPictureSequenceCompleted(int requestId, CamDevice camDevice) {
        mHandler.post(() -> notifyPictureSequenceCompleted(requestId, camDevice));
    }

    @Override
    public void onPictureTakeCompleted(CamDevice camDevice) {
        // Unlike the other events, this one carries no request id, only the device.
        mHandler.post(() -> notifyPictureTakeCompleted(camDevice));
    }

    @Override
    public void onPictureTakenWithError(int requestId, CamDevice camDevice) {
        mHandler.post(() -> notifyPictureTakenWithError(requestId, camDevice));
    }

    @Override
    public void onError(int requestId, CamDevice camDevice) {
        mHandler.post(() -> notifyError(requestId, camDevice));
    }

    @Override
    public void onShutter(int requestId, Long timestamp, CamDevice camDevice) {
        // The boxed timestamp is passed along as is, including a null.
        mHandler.post(() -> notifyShutter(requestId, timestamp, camDevice));
    }

    @Override
    public void onUnProcessedPictureTaken(ByteBuffer byteBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        // The ByteBuffer is captured by reference. If the producer reuses or rewrites it before
        // the handler runs this task, the target sees the new contents, with whatever position and
        // limit the buffer has at that moment.
        mHandler.post(() -> notifyUnProcessedPictureTaken(byteBuffer, dataInfo, camDevice));
    }

    /**
     * Like onUnProcessedPictureTaken, the buffer is posted by reference.
     */
    @Override
    public void onPictureTaken(ByteBuffer byteBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        mHandler.post(() -> notifyPictureTaken(byteBuffer, dataInfo, camDevice));
    }

    private void notifyPictureTaken(ByteBuffer byteBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        mTarget.onPictureTaken(byteBuffer, dataInfo, camDevice);
    }

    private void notifyPictureSequenceCompleted(int requestId, CamDevice camDevice) {
        mTarget.onPictureSequenceCompleted(requestId, camDevice);
    }

    private void notifyPictureTakeCompleted(CamDevice camDevice) {
        mTarget.onPictureTakeCompleted(camDevice);
    }

    private void notifyPictureTakenWithError(int requestId, CamDevice camDevice) {
        mTarget.onPictureTakenWithError(requestId, camDevice);
    }

    private void notifyError(int requestId, CamDevice camDevice) {
        mTarget.onError(requestId, camDevice);
    }

    private void notifyShutter(int requestId, Long timestamp, CamDevice camDevice) {
        mTarget.onShutter(requestId, timestamp, camDevice);
    }

    private void notifyUnProcessedPictureTaken(ByteBuffer byteBuffer, PictureDataInfo dataInfo,
        CamDevice camDevice) {
        mTarget.onUnProcessedPictureTaken(byteBuffer, dataInfo, camDevice);
    }
}
