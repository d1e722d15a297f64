/*
 * Wraps an SwNdFilterPictureCallback so that each callback raised on the caller's thread is posted
 * to the handler and delivered to the wrapped target there. Each public on* method builds a task
 * object and posts it to mHandler. When the task runs, it reaches one of the static invoke*
 * methods, which call the private notify* methods that finally call mTarget. The static methods
 * take the forwarder explicitly so the task classes can reach the private notify methods.
 * Callbacks share three task types, each with an integer code that tells the task which path to
 * take.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SwNdFilterPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public class SwNdFilterPictureCallbackForwarder extends CallbackForwarder<SwNdFilterPictureCallback> implements SwNdFilterPictureCallback {

    /**
     * Static entry points take the forwarder as a parameter because the notify methods they call
     * are private.
     */
    public static void invokeCaptureAvailable(
            SwNdFilterPictureCallbackForwarder obj, int increaseRate,
            Long durationUs, CamDevice camDevice) {
        obj.notifyCaptureAvailable(increaseRate, durationUs, camDevice);
    }

    public static void invokeShutter(
            SwNdFilterPictureCallbackForwarder obj, int increaseRate,
            Long offsetUs, CamDevice camDevice) {
        obj.notifyShutter(increaseRate, offsetUs, camDevice);
    }

    public static void invokePictureTaken(
            SwNdFilterPictureCallbackForwarder obj, ByteBuffer pictureData,
            PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        obj.notifyPictureTaken(pictureData, pictureDataInfo, camDevice);
    }

    public static void invokeProgress(
            SwNdFilterPictureCallbackForwarder obj, int progress,
            CamDevice camDevice) {
        obj.notifyProgress(progress, camDevice);
    }

    public static void invokeError(
            SwNdFilterPictureCallbackForwarder obj, int errorFlag,
            CamDevice camDevice) {
        obj.notifyError(errorFlag, camDevice);
    }

    public static void invokeRawPictureTaken(
            SwNdFilterPictureCallbackForwarder obj, ByteBuffer pictureData,
            PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        obj.notifyRawPictureTaken(pictureData, pictureDataInfo, camDevice);
    }

    /**
     * The notify methods call the target on whichever thread invokes them, which is the handler
     * thread when they come through a posted task.
     */
    private void notifyCaptureAvailable(
            int increaseRate, Long durationUs, CamDevice camDevice) {
        mTarget.onCaptureAvailable(increaseRate, durationUs, camDevice);
    }

    private void notifyError(
            int errorFlag, CamDevice camDevice) {
        mTarget.onError(errorFlag, camDevice);
    }

    private void notifyPictureTaken(
            ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mTarget.onPictureTaken(pictureData, pictureDataInfo, camDevice);
    }

    private void notifyProgress(
            int progress, CamDevice camDevice) {
        mTarget.onProgress(progress, camDevice);
    }

    private void notifyRawPictureTaken(
            ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mTarget.onRawPictureTaken(pictureData, pictureDataInfo, camDevice);
    }

    private void notifyShutter(
            int increaseRate, Long offsetUs, CamDevice camDevice) {
        mTarget.onShutter(increaseRate, offsetUs, camDevice);
    }

    /**
     * Returns as soon as the task is queued. Capture-available uses code 0 and shutter uses code 1
     * on the same task type.
     */
    @Override
    public void onCaptureAvailable(
            int increaseRate, Long durationUs, CamDevice camDevice) {
        mHandler.post(new SwNdFilterPictureForwardTask(
                this, increaseRate, durationUs, camDevice, 0));
    }

    /**
     * Mode 0 makes PreviewHolder call invokeError, with errorFlag stored as its index.
     */
    @Override
    public void onError(
            int errorFlag, CamDevice camDevice) {
        mHandler.post(new PreviewHolder(this, errorFlag, camDevice, 0));
    }

    /**
     * Picture-taken and raw-picture-taken share SwNdFilterPictureTask, with 1 for the processed
     * picture and 0 for raw. The buffer reference is queued as is.
     */
    @Override
    public void onPictureTaken(
            ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mHandler.post(new SwNdFilterPictureTask(
                this, pictureData, pictureDataInfo, camDevice, 1));
    }

    @Override
    public void onProgress(
            int progress, CamDevice camDevice) {
        // Mode 1, or any nonzero mode, makes PreviewHolder call invokeProgress.
        mHandler.post(new PreviewHolder(this, progress, camDevice, 1));
    }

    @Override
    public void onRawPictureTaken(
            ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        mHandler.post(new SwNdFilterPictureTask(
                this, pictureData, pictureDataInfo, camDevice, 0));
    }

    @Override
    public void onShutter(
            int increaseRate, Long offsetUs, CamDevice camDevice) {
        mHandler.post(new SwNdFilterPictureForwardTask(
                this, increaseRate, offsetUs, camDevice, 1));
    }

    /**
     * Unlike the newInstance factories of the other forwarders here, this constructor does not
     * check whether target is null.
     */
    protected SwNdFilterPictureCallbackForwarder(SwNdFilterPictureCallback target, Handler handler) {
        super(target, handler);
    }
}
