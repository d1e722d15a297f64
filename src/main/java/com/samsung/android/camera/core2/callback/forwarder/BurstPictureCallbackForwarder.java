/*
 * Moves burst capture events (start, each picture, completion) onto the thread of a Handler for a
 * BurstPictureCallback. Start and completion use BurstPictureEventTask and pictures use
 * ForwardCallbackTask. Every post carries the shared mForwardToken, so
 * cancelForwardedCallbacksWithToken can drop every pending burst event at once. The static
 * dispatch helpers reach the private deliver methods, which call the target on whatever thread
 * invokes them.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public class BurstPictureCallbackForwarder extends CallbackForwarder<BurstPictureCallback> implements BurstPictureCallback {
    /**
     * Protected, and the class has no newInstance factory, so instances come from subclasses or
     * this package; the base constructor still checks target and handler.
     */
    protected BurstPictureCallbackForwarder(BurstPictureCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchBurstPictureTaken(com.samsung.android.camera.core2.callback.forwarder.BurstPictureCallbackForwarder burstPictureCallbackForwarder, ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        burstPictureCallbackForwarder.deliverBurstPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }

    public static void dispatchBurstPictureCompleted(com.samsung.android.camera.core2.callback.forwarder.BurstPictureCallbackForwarder burstPictureCallbackForwarder, int i, CamDevice camDevice) {
        burstPictureCallbackForwarder.deliverBurstPictureCompleted(i, camDevice);
    }

    public static void dispatchBurstPictureStarted(com.samsung.android.camera.core2.callback.forwarder.BurstPictureCallbackForwarder burstPictureCallbackForwarder, int i, CamDevice camDevice) {
        burstPictureCallbackForwarder.deliverBurstPictureStarted(i, camDevice);
    }

    private void deliverBurstPictureCompleted(int sequenceNumber, CamDevice camDevice) {
        this.mTarget.onBurstPictureCompleted(sequenceNumber, camDevice);
    }

    private void deliverBurstPictureStarted(int sequenceNumber, CamDevice camDevice) {
        this.mTarget.onBurstPictureStarted(sequenceNumber, camDevice);
    }

    private void deliverBurstPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        this.mTarget.onBurstPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }

    @Override
    public void onBurstPictureCompleted(int sequenceNumber, CamDevice camDevice) {
        // postDelayed with a 0 ms delay and the token queues the task like post, but tags it so
        // removeCallbacksAndMessages(mForwardToken) can find it.
        this.mHandler.postDelayed(new BurstPictureEventTask(this, sequenceNumber, camDevice, 0), this.mForwardToken, 0L);
    }

    @Override
    public void onBurstPictureStarted(int sequenceNumber, CamDevice camDevice) {
        // Start and completion share BurstPictureEventTask and differ only in the selector, which
        // must stay distinct.
        this.mHandler.postDelayed(new BurstPictureEventTask(this, sequenceNumber, camDevice, 1), this.mForwardToken, 0L);
    }

    @Override
    public void onBurstPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // All three events share one handler queue, so a picture posted before completion is
        // delivered before it unless cancelled.
        this.mHandler.postDelayed(new ForwardCallbackTask(this, byteBuffer, pictureDataInfo, camDevice, 9), this.mForwardToken, 0L);
    }
}
