/*
 * Posts draft and final thumbnail callbacks to the handler, and from there to the wrapped
 * ThumbnailCallback. Both on* methods create a ThumbnailTask that differs only in its trailing
 * code. The static invoke* methods give task code a route to the private notify methods, which
 * call mTarget on the thread that runs the task.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;

import java.nio.ByteBuffer;

public class ThumbnailCallbackForwarder extends CallbackForwarder<ThumbnailCallback> implements ThumbnailCallback {

    /**
     * Takes the forwarder as a parameter because the notify method it reaches is private.
     */
    public static void invokeDraftThumbnailTaken(
            ThumbnailCallbackForwarder obj, ByteBuffer pictureData,
            ThumbnailCallback.DataInfo dataInfo, CamDevice camDevice) {
        obj.notifyDraftThumbnailTaken(pictureData, dataInfo, camDevice);
    }

    public static void invokeThumbnailTaken(
            ThumbnailCallbackForwarder obj, ByteBuffer pictureData,
            ThumbnailCallback.DataInfo dataInfo, CamDevice camDevice) {
        obj.notifyThumbnailTaken(pictureData, dataInfo, camDevice);
    }

    private void notifyDraftThumbnailTaken(
            ByteBuffer pictureData, ThumbnailCallback.DataInfo dataInfo, CamDevice camDevice) {
        mTarget.onDraftThumbnailTaken(pictureData, dataInfo, camDevice);
    }

    private void notifyThumbnailTaken(
            ByteBuffer pictureData, ThumbnailCallback.DataInfo dataInfo, CamDevice camDevice) {
        mTarget.onThumbnailTaken(pictureData, dataInfo, camDevice);
    }

    @Override
    public void onDraftThumbnailTaken(
            ByteBuffer pictureData, ThumbnailCallback.DataInfo dataInfo, CamDevice camDevice) {
        // Code 1 marks the draft thumbnail. The buffer and info object are queued by reference, so
        // the sender should not reuse them before delivery.
        mHandler.post(new ThumbnailTask(this, pictureData, dataInfo, camDevice, 1));
    }

    @Override
    public void onThumbnailTaken(
            ByteBuffer pictureData, ThumbnailCallback.DataInfo dataInfo, CamDevice camDevice) {
        // Code 0 marks the final thumbnail.
        mHandler.post(new ThumbnailTask(this, pictureData, dataInfo, camDevice, 0));
    }

    /**
     * Has no null check on target, unlike the forwarders that expose newInstance.
     */
    protected ThumbnailCallbackForwarder(ThumbnailCallback target, Handler handler) {
        super(target, handler);
    }
}
