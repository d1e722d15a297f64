/*
 * Passes preview frames to a wrapped PreviewCallback on the handler's thread. onPreviewFrame posts
 * a CallbackInfoTask built from the buffer, the DataInfo, the device and a code, and the private
 * deliver method calls the target with those values. The constructor is private, so newInstance is
 * the only way to build one, and it returns null for a null callback.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewCallback;

import java.nio.ByteBuffer;

public class PreviewCallbackForwarder extends CallbackForwarder<PreviewCallback> implements PreviewCallback {
    // Entry point for the posted runnable to reach the private delivery method.
    public static void dispatchPreviewFrame(PreviewCallbackForwarder previewCallbackForwarder, ByteBuffer byteBuffer, DataInfo dataInfo, CamDevice camDevice) {
        previewCallbackForwarder.deliverPreviewFrame(byteBuffer, dataInfo, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewCallback
    public void onPreviewFrame(ByteBuffer byteBuffer, DataInfo dataInfo, CamDevice camDevice) {
        // Passes code 4 to CallbackInfoTask. This package also posts that class with 5 for preview
        // snapshots, 6 for rapid moment scores and 7 for raw pictures.
        this.mHandler.post(new CallbackInfoTask(this, byteBuffer, dataInfo, camDevice, 4));
    }

    private PreviewCallbackForwarder(PreviewCallback previewCallback, Handler handler) {
        super(previewCallback, handler);
    }

    private void deliverPreviewFrame(ByteBuffer byteBuffer, DataInfo dataInfo, CamDevice camDevice) {
        this.mTarget.onPreviewFrame(byteBuffer, dataInfo, camDevice);
    }

    public static PreviewCallbackForwarder newInstance(PreviewCallback previewCallback, Handler handler) {
        if (previewCallback == null) {
            return null;
        }
        return new PreviewCallbackForwarder(previewCallback, handler);
    }
}
