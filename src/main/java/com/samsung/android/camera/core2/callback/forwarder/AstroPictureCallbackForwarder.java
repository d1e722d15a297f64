/*
 * Relays astro capture events to an AstroPictureCallback on a Handler's thread. Each of the seven
 * callback methods posts a task and returns. Picture buffers go in AstroPictureDataTask, shutter
 * and capture-available with their expected time go in AstroPictureTimestampTask, and progress and
 * error go in AstroPictureEventTask. Each task is tagged with a number that is unique within its
 * task type. The matching static invoke methods call the private deliver methods synchronously,
 * bypassing the handler.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

/**
 * There is no newInstance factory. The only constructor is the protected one, which gives the base
 * its target and handler.
 */
public class AstroPictureCallbackForwarder extends CallbackForwarder<AstroPictureCallback> implements AstroPictureCallback {
    /**
     * Delivers on the calling thread; onPictureTaken is the deferred path to the same target
     * method.
     */
    public static void invokePictureTaken(AstroPictureCallbackForwarder outerClass, ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        outerClass.deliverPictureTaken(dataBuffer, dataInfo, camDevice);
    }

    public static void invokeShutter(AstroPictureCallbackForwarder outerClass, int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice) {
        outerClass.deliverShutter(rfc, expectedCaptureTimeMillis, camDevice);
    }

    public static void invokeRawPictureTaken(AstroPictureCallbackForwarder outerClass, ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        outerClass.deliverRawPictureTaken(dataBuffer, dataInfo, camDevice);
    }

    public static void invokeProgress(AstroPictureCallbackForwarder outerClass, int rfc, CamDevice camDevice) {
        outerClass.deliverProgress(rfc, camDevice);
    }

    public static void invokeCaptureAvailable(AstroPictureCallbackForwarder outerClass, int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice) {
        outerClass.deliverCaptureAvailable(rfc, expectedCaptureTimeMillis, camDevice);
    }

    /**
     * Delivers an error at once, so it can reach the target before progress tasks that are still
     * waiting in the handler queue.
     */
    public static void invokeError(AstroPictureCallbackForwarder outerClass, int rfc, CamDevice camDevice) {
        outerClass.deliverError(rfc, camDevice);
    }

    /**
     * Calibration pictures have the same buffer and PictureDataInfo arguments as normal and raw
     * pictures but go to their own target method.
     */
    public static void invokeCalibrationPictureTaken(AstroPictureCallbackForwarder outerClass, ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        outerClass.deliverCalibrationPictureTaken(dataBuffer, dataInfo, camDevice);
    }

    private void deliverCalibrationPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        this.mTarget.onCalibrationPictureTaken(dataBuffer, dataInfo, camDevice);
    }

    private void deliverCaptureAvailable(int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice) {
        this.mTarget.onCaptureAvailable(rfc, expectedCaptureTimeMillis, camDevice);
    }

    private void deliverError(int rfc, CamDevice camDevice) {
        this.mTarget.onError(rfc, camDevice);
    }

    private void deliverPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        this.mTarget.onPictureTaken(dataBuffer, dataInfo, camDevice);
    }

    private void deliverProgress(int rfc, CamDevice camDevice) {
        this.mTarget.onProgress(rfc, camDevice);
    }

    private void deliverRawPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        this.mTarget.onRawPictureTaken(dataBuffer, dataInfo, camDevice);
    }

    private void deliverShutter(int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice) {
        this.mTarget.onShutter(rfc, expectedCaptureTimeMillis, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.AstroPictureCallback
    public void onCalibrationPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        // Calibration, raw and normal pictures share AstroPictureDataTask and are tagged 0, 1 and
        // 2.
        this.mHandler.post(new AstroPictureDataTask(this, dataBuffer, dataInfo, camDevice, 0));
    }

    @Override // com.samsung.android.camera.core2.callback.AstroPictureCallback
    public void onCaptureAvailable(int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice) {
        // Within AstroPictureTimestampTask, capture-available is tagged 0 and shutter is tagged 1;
        // both carry the rfc and the expected capture time.
        this.mHandler.post(new AstroPictureTimestampTask(this, rfc, expectedCaptureTimeMillis, camDevice, 0));
    }

    @Override // com.samsung.android.camera.core2.callback.AstroPictureCallback
    public void onError(int rfc, CamDevice camDevice) {
        // Within AstroPictureEventTask, error is tagged 1 and progress is tagged 0.
        this.mHandler.post(new AstroPictureEventTask(this, rfc, camDevice, 1));
    }

    @Override // com.samsung.android.camera.core2.callback.AstroPictureCallback
    public void onPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        // Like every other event here, picture delivery is deferred, so this method returns before
        // the target has seen the buffer.
        this.mHandler.post(new AstroPictureDataTask(this, dataBuffer, dataInfo, camDevice, 2));
    }

    @Override // com.samsung.android.camera.core2.callback.AstroPictureCallback
    public void onProgress(int rfc, CamDevice camDevice) {
        this.mHandler.post(new AstroPictureEventTask(this, rfc, camDevice, 0));
    }

    @Override // com.samsung.android.camera.core2.callback.AstroPictureCallback
    public void onRawPictureTaken(ByteBuffer dataBuffer, PictureDataInfo dataInfo, CamDevice camDevice) {
        this.mHandler.post(new AstroPictureDataTask(this, dataBuffer, dataInfo, camDevice, 1));
    }

    @Override // com.samsung.android.camera.core2.callback.AstroPictureCallback
    public void onShutter(int rfc, Long expectedCaptureTimeMillis, CamDevice camDevice) {
        this.mHandler.post(new AstroPictureTimestampTask(this, rfc, expectedCaptureTimeMillis, camDevice, 1));
    }

    /**
     * Being protected, this constructor is reachable only from subclasses and package code. The
     * base receives the target and the handler.
     */
    protected AstroPictureCallbackForwarder(AstroPictureCallback target, Handler handler) {
        // Nothing checks the target for null before this call, unlike the newInstance factories of
        // the other forwarders.
        super(target, handler);
    }
}
