/*
 * Moves multi-exposure capture events from the camera core onto a Handler's thread before they
 * reach a MultiExposurePictureCallback. Events that carry a Long (capture available, shutter) are
 * posted as MultiExposurePictureTimestampTask. Events with only an int (error, burst started,
 * burst completed) are posted as MultiExposurePictureEventTask. Each post has its own integer, and
 * the five static dispatch methods lead into the matching private deliver methods. Unlike the
 * other forwarders here, it has no newInstance factory, so a forwarder is built through the
 * protected constructor.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;

public class MultiExposurePictureCallbackForwarder extends CallbackForwarder<MultiExposurePictureCallback> implements MultiExposurePictureCallback {

    /**
     * Each dispatch method is a static pass-through to a private deliver method. The forwarder
     * argument must be non-null, or the call throws NullPointerException.
     */
    public static void dispatchBurstPictureStarted(MultiExposurePictureCallbackForwarder multiExposurePictureCallbackForwarder, int i10, CamDevice camDevice) {
        multiExposurePictureCallbackForwarder.deliverBurstPictureStarted(i10, camDevice);
    }

    public static void dispatchCaptureAvailable(MultiExposurePictureCallbackForwarder multiExposurePictureCallbackForwarder, int i10, Long l, CamDevice camDevice) {
        multiExposurePictureCallbackForwarder.deliverCaptureAvailable(i10, l, camDevice);
    }

    public static void dispatchError(MultiExposurePictureCallbackForwarder multiExposurePictureCallbackForwarder, int i10, CamDevice camDevice) {
        multiExposurePictureCallbackForwarder.deliverError(i10, camDevice);
    }

    public static void dispatchBurstPictureCompleted(MultiExposurePictureCallbackForwarder multiExposurePictureCallbackForwarder, int i10, CamDevice camDevice) {
        multiExposurePictureCallbackForwarder.deliverBurstPictureCompleted(i10, camDevice);
    }

    public static void dispatchShutter(MultiExposurePictureCallbackForwarder multiExposurePictureCallbackForwarder, int i10, Long l, CamDevice camDevice) {
        multiExposurePictureCallbackForwarder.deliverShutter(i10, l, camDevice);
    }

    private void deliverCaptureAvailable(int i10, Long l, CamDevice camDevice) {
        this.mTarget.onCaptureAvailable(i10, l, camDevice);
    }

    private void deliverError(int i10, CamDevice camDevice) {
        this.mTarget.onError(i10, camDevice);
    }

    private void deliverBurstPictureCompleted(int i10, CamDevice camDevice) {
        this.mTarget.onMultiExposureBurstPictureCompleted(i10, camDevice);
    }

    private void deliverBurstPictureStarted(int i10, CamDevice camDevice) {
        this.mTarget.onMultiExposureBurstPictureStarted(i10, camDevice);
    }

    private void deliverShutter(int i10, Long l, CamDevice camDevice) {
        this.mTarget.onShutter(i10, l, camDevice);
    }

    @Override
    public void onCaptureAvailable(int i10, Long l, CamDevice camDevice) {
        // Codes repeat across the two task classes. The timestamp task uses 0 here and 1 for
        // onShutter, while the event task uses 0 for onError, 1 for burst completed and 2 for
        // burst started. So a code alone does not identify the event; it must be read together
        // with the task class.
        this.mHandler.post(new MultiExposurePictureTimestampTask(this, i10, l, camDevice, 0));
    }

    @Override
    public void onError(int i10, CamDevice camDevice) {
        this.mHandler.post(new MultiExposurePictureEventTask(this, i10, camDevice, 0));
    }

    @Override
    public void onMultiExposureBurstPictureCompleted(int i10, CamDevice camDevice) {
        this.mHandler.post(new MultiExposurePictureEventTask(this, i10, camDevice, 1));
    }

    @Override
    public void onMultiExposureBurstPictureStarted(int i10, CamDevice camDevice) {
        this.mHandler.post(new MultiExposurePictureEventTask(this, i10, camDevice, 2));
    }

    @Override
    public void onShutter(int i10, Long l, CamDevice camDevice) {
        // Shutter and capture-available notifications both go to the same Handler queue with no
        // delay, so they reach the target in the order they arrived here.
        this.mHandler.post(new MultiExposurePictureTimestampTask(this, i10, l, camDevice, 1));
    }

    /**
     * Passes the target and handler to the base class. Being protected and the sole constructor,
     * it leaves instance creation to subclasses or this package.
     */
    protected MultiExposurePictureCallbackForwarder(MultiExposurePictureCallback target, Handler handler) {
        super(target, handler);
    }
}
