/*
 * Forwards panorama capture events (direction, stitching progress, preview and UI bytes, result
 * file, errors) to a PanoramaEventCallback on a Handler's thread. Unlike the other forwarders
 * here, every override uses Handler.postDelayed with mForwardToken and a zero delay. That tags
 * each pending delivery with the token, so the Handler's token-based removal can drop them as a
 * group. Eight events go through three task classes keyed by an integer, while onCaptureResult and
 * onRectChanged post lambdas that call the private deliver methods directly. The static dispatch
 * methods wrap the private deliver methods, and several take the forwarder as their last argument
 * rather than their first.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;


import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;

import java.io.File;

public class PanoramaEventCallbackForwarder extends CallbackForwarder<PanoramaEventCallback> implements PanoramaEventCallback {

    private PanoramaEventCallbackForwarder(PanoramaEventCallback panoramaEventCallback, Handler handler) {
        super(panoramaEventCallback, handler);
    }

    public static void dispatchCaptureResult(PanoramaEventCallbackForwarder panoramaEventCallbackForwarder, File file, CamDevice camDevice) {
        panoramaEventCallbackForwarder.deliverCaptureResult(file, camDevice);
    }

    /**
     * Unlike dispatchCaptureResult, this takes the forwarder as its last argument, as do
     * dispatchRectChanged, dispatchError and dispatchProgressStitching. Callers must keep that
     * order.
     */
    public static void dispatchDirectionChanged(int i10, CamDevice camDevice, PanoramaEventCallbackForwarder panoramaEventCallbackForwarder) {
        panoramaEventCallbackForwarder.deliverDirectionChanged(i10, camDevice);
    }

    public static void dispatchUIImageData(PanoramaEventCallbackForwarder panoramaEventCallbackForwarder, byte[] bArr, CamDevice camDevice) {
        panoramaEventCallbackForwarder.deliverUIImageData(bArr, camDevice);
    }

    public static void dispatchRectChanged(int i10, int i11, CamDevice camDevice, PanoramaEventCallbackForwarder panoramaEventCallbackForwarder) {
        panoramaEventCallbackForwarder.deliverRectChanged(i10, i11, camDevice);
    }

    public static void dispatchMoveSlowly(PanoramaEventCallbackForwarder panoramaEventCallbackForwarder, CamDevice camDevice) {
        panoramaEventCallbackForwarder.deliverMoveSlowly(camDevice);
    }

    public static void dispatchLivePreviewData(PanoramaEventCallbackForwarder panoramaEventCallbackForwarder, byte[] bArr, CamDevice camDevice) {
        panoramaEventCallbackForwarder.deliverLivePreviewData(bArr, camDevice);
    }

    public static void dispatchError(int i10, CamDevice camDevice, PanoramaEventCallbackForwarder panoramaEventCallbackForwarder) {
        panoramaEventCallbackForwarder.deliverError(i10, camDevice);
    }

    public static void dispatchCaptured(PanoramaEventCallbackForwarder panoramaEventCallbackForwarder, CamDevice camDevice) {
        panoramaEventCallbackForwarder.deliverCaptured(camDevice);
    }

    public static void dispatchProgressStitching(int i10, CamDevice camDevice, PanoramaEventCallbackForwarder panoramaEventCallbackForwarder) {
        panoramaEventCallbackForwarder.deliverProgressStitching(i10, camDevice);
    }

    public static void dispatchCapturedMaxFrames(PanoramaEventCallbackForwarder panoramaEventCallbackForwarder, CamDevice camDevice) {
        panoramaEventCallbackForwarder.deliverCapturedMaxFrames(camDevice);
    }

    private void deliverCaptureResult(File file, CamDevice camDevice) {
        this.mTarget.onCaptureResult(file, camDevice);
    }

    private void deliverCaptured(CamDevice camDevice) {
        this.mTarget.onCaptured(camDevice);
    }

    private void deliverCapturedMaxFrames(CamDevice camDevice) {
        this.mTarget.onCapturedMaxFrames(camDevice);
    }

    private void deliverDirectionChanged(int i10, CamDevice camDevice) {
        this.mTarget.onDirectionChanged(i10, camDevice);
    }

    private void deliverError(int i10, CamDevice camDevice) {
        this.mTarget.onError(i10, camDevice);
    }

    private void deliverLivePreviewData(byte[] bArr, CamDevice camDevice) {
        this.mTarget.onLivePreviewData(bArr, camDevice);
    }

    private void deliverMoveSlowly(CamDevice camDevice) {
        this.mTarget.onMoveSlowly(camDevice);
    }

    private void deliverProgressStitching(int i10, CamDevice camDevice) {
        this.mTarget.onProgressStitching(i10, camDevice);
    }

    private void deliverRectChanged(int i10, int i11, CamDevice camDevice) {
        this.mTarget.onRectChanged(i10, i11, camDevice);
    }

    private void deliverUIImageData(byte[] bArr, CamDevice camDevice) {
        this.mTarget.onUIImageData(bArr, camDevice);
    }

    /**
     * Returns null for a null callback, so a caller that passes null gets no forwarder to
     * register.
     */
    public static PanoramaEventCallbackForwarder newInstance(PanoramaEventCallback panoramaEventCallback, Handler handler) {
        if (panoramaEventCallback == null) {
            return null;
        }
        return new PanoramaEventCallbackForwarder(panoramaEventCallback, handler);
    }

    @Override
    public void onCaptureResult(File file, CamDevice camDevice) {
        // A zero delay still goes through the queue, so the target runs later on the Handler's
        // thread, not inside this call. The lambda captures the file and the device and calls
        // deliverCaptureResult without a task class.
        this.mHandler.postDelayed(() -> deliverCaptureResult(file, camDevice), this.mForwardToken, 0L);
    }

    @Override
    public void onCaptured(CamDevice camDevice) {
        // PanoramaStateTask takes the event's integer first: 0 here, 1 for onMoveSlowly and 2 for
        // onCapturedMaxFrames.
        this.mHandler.postDelayed(new PanoramaStateTask(0, camDevice, this), this.mForwardToken, 0L);
    }

    @Override
    public void onCapturedMaxFrames(CamDevice camDevice) {
        this.mHandler.postDelayed(new PanoramaStateTask(2, camDevice, this), this.mForwardToken, 0L);
    }

    @Override
    public void onDirectionChanged(int i10, CamDevice camDevice) {
        // In PanoramaEventTask the first argument is the callback's own int value and the second
        // is the event's constant: 2 here, 0 for onError and 1 for onProgressStitching. For a
        // direction value of 5, the task is built as (5, 2, device, this).
        this.mHandler.postDelayed(new PanoramaEventTask(i10, 2, camDevice, this), this.mForwardToken, 0L);
    }

    @Override
    public void onError(int i10, CamDevice camDevice) {
        this.mHandler.postDelayed(new PanoramaEventTask(i10, 0, camDevice, this), this.mForwardToken, 0L);
    }

    @Override
    public void onLivePreviewData(byte[] bArr, CamDevice camDevice) {
        // PanoramaEventBytesTask uses 0 here and 1 for onUIImageData.
        this.mHandler.postDelayed(new PanoramaEventBytesTask(this, bArr, camDevice, 0), this.mForwardToken, 0L);
    }

    @Override
    public void onMoveSlowly(CamDevice camDevice) {
        this.mHandler.postDelayed(new PanoramaStateTask(1, camDevice, this), this.mForwardToken, 0L);
    }

    @Override
    public void onProgressStitching(int i10, CamDevice camDevice) {
        this.mHandler.postDelayed(new PanoramaEventTask(i10, 1, camDevice, this), this.mForwardToken, 0L);
    }

    @Override
    public void onRectChanged(int i10, int i11, CamDevice camDevice) {
        // Like onCaptureResult, this posts a lambda instead of a task and captures both int
        // values. A call with (10, 20) later runs deliverRectChanged(10, 20, device) on the
        // Handler's thread.
        this.mHandler.postDelayed(() -> deliverRectChanged(i10, i11, camDevice), this.mForwardToken, 0L);
    }

    @Override
    public void onUIImageData(byte[] bArr, CamDevice camDevice) {
        this.mHandler.postDelayed(new PanoramaEventBytesTask(this, bArr, camDevice, 1), this.mForwardToken, 0L);
    }
}
