/*
 * Relays AGIF burst events to an AgifEventCallback on a Handler's thread. Start, progress and
 * completion are posted as AgifEventTask objects that differ only in the number passed with them.
 * The finished file and preview size go through a ForwardCallbackTask instead. Each static invoke
 * method reaches its private deliver method directly, and newInstance builds the forwarder unless
 * the target is null.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AgifEventCallback;

import java.io.File;

public class AgifEventCallbackForwarder extends CallbackForwarder<AgifEventCallback> implements AgifEventCallback {
    private AgifEventCallbackForwarder(AgifEventCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * Runs on the caller's thread, unlike onAgifBurstPictureStarted, which defers the same
     * delivery through the handler.
     */
    public static void invokeAgifBurstPictureStarted(AgifEventCallbackForwarder outerClass, int rfc, CamDevice camDevice) {
        outerClass.deliverAgifBurstPictureStarted(rfc, camDevice);
    }

    public static void invokeProgress(AgifEventCallbackForwarder outerClass, int rfc, CamDevice camDevice) {
        outerClass.deliverProgress(rfc, camDevice);
    }

    public static void invokeAgifBurstPictureCompleted(AgifEventCallbackForwarder outerClass, int rfc, CamDevice camDevice) {
        outerClass.deliverAgifBurstPictureCompleted(rfc, camDevice);
    }

    public static void invokeCaptureResult(AgifEventCallbackForwarder outerClass, File agifFile, Size previewSize, CamDevice camDevice) {
        outerClass.deliverCaptureResult(agifFile, previewSize, camDevice);
    }

    private void deliverAgifBurstPictureCompleted(int rfc, CamDevice camDevice) {
        this.mTarget.onAgifBurstPictureCompleted(rfc, camDevice);
    }

    private void deliverAgifBurstPictureStarted(int rfc, CamDevice camDevice) {
        this.mTarget.onAgifBurstPictureStarted(rfc, camDevice);
    }

    private void deliverCaptureResult(File agifFile, Size previewSize, CamDevice camDevice) {
        this.mTarget.onCaptureResult(agifFile, previewSize, camDevice);
    }

    private void deliverProgress(int rfc, CamDevice camDevice) {
        this.mTarget.onProgress(rfc, camDevice);
    }

    public static AgifEventCallbackForwarder newInstance(AgifEventCallback target, Handler handler) {
        // A null target yields null, so callers must check before use.
        if (target == null) {
            return null;
        }
        return new AgifEventCallbackForwarder(target, handler);
    }

    @Override // com.samsung.android.camera.core2.callback.AgifEventCallback
    public void onAgifBurstPictureCompleted(int rfc, CamDevice camDevice) {
        // Because completion is posted rather than called, the target sees it only after any start
        // and progress tasks posted earlier on the same handler have run.
        this.mHandler.post(new AgifEventTask(this, rfc, camDevice, 2));
    }

    @Override // com.samsung.android.camera.core2.callback.AgifEventCallback
    public void onAgifBurstPictureStarted(int rfc, CamDevice camDevice) {
        this.mHandler.post(new AgifEventTask(this, rfc, camDevice, 1));
    }

    @Override // com.samsung.android.camera.core2.callback.AgifEventCallback
    public void onCaptureResult(File agifFile, Size previewSize, CamDevice camDevice) {
        // AgifEventTask is only ever built with an rfc here, so the file and size travel in a
        // ForwardCallbackTask tagged 3.
        this.mHandler.post(new ForwardCallbackTask(this, agifFile, previewSize, camDevice, 3));
    }

    @Override // com.samsung.android.camera.core2.callback.AgifEventCallback
    public void onProgress(int rfc, CamDevice camDevice) {
        this.mHandler.post(new AgifEventTask(this, rfc, camDevice, 0));
    }
}
