/*
 * Passes preview snapshot results and errors to a wrapped PreviewSnapShotCallback on the handler's
 * thread. onError posts a lambda that calls the private deliver method. onPreviewSnapShotTaken
 * posts a CallbackInfoTask with the buffer, its Size and the device. The deliver methods call the
 * target with their arguments unchanged. The constructor is private, so newInstance is the only
 * way to build one.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;

import java.nio.ByteBuffer;

public class PreviewSnapShotCallbackForwarder extends CallbackForwarder<PreviewSnapShotCallback> implements PreviewSnapShotCallback {
    // Entry points for the posted runnables to reach the private delivery methods.
    public static void dispatchError(PreviewSnapShotCallbackForwarder previewSnapShotCallbackForwarder, CamDevice camDevice) {
        previewSnapShotCallbackForwarder.deliverError(camDevice);
    }

    public static void dispatchPreviewSnapShotTaken(PreviewSnapShotCallbackForwarder previewSnapShotCallbackForwarder, ByteBuffer byteBuffer, Size size, CamDevice camDevice) {
        previewSnapShotCallbackForwarder.deliverPreviewSnapShotTaken(byteBuffer, size, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewSnapShotCallback
    public void onError(CamDevice camDevice) {
        // An error carries only the device. The lambda captures it, and the target gets it later
        // on the handler's thread.
        this.mHandler.post(() -> deliverError(camDevice));
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewSnapShotCallback
    public void onPreviewSnapShotTaken(ByteBuffer byteBuffer, Size size, CamDevice camDevice) {
        // Code 5 in the CallbackInfoTask codes, which also include preview frames (4), rapid
        // moment scores (6) and raw pictures (7).
        this.mHandler.post(new CallbackInfoTask(this, byteBuffer, size, camDevice, 5));
    }

    private PreviewSnapShotCallbackForwarder(PreviewSnapShotCallback previewSnapShotCallback, Handler handler) {
        super(previewSnapShotCallback, handler);
    }

    private void deliverError(CamDevice camDevice) {
        this.mTarget.onError(camDevice);
    }

    private void deliverPreviewSnapShotTaken(ByteBuffer byteBuffer, Size size, CamDevice camDevice) {
        this.mTarget.onPreviewSnapShotTaken(byteBuffer, size, camDevice);
    }

    /**
     * A null callback gives a null forwarder. The handler is not checked here.
     */
    public static PreviewSnapShotCallbackForwarder newInstance(PreviewSnapShotCallback previewSnapShotCallback, Handler handler) {
        if (previewSnapShotCallback == null) {
            return null;
        }
        return new PreviewSnapShotCallbackForwarder(previewSnapShotCallback, handler);
    }
}
