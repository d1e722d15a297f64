package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

/**
 * Relays raw picture results on the handler's thread. It has no newInstance, and its only
 * constructor passes on the target and handler.
 */
public class RawPictureCallbackForwarder extends CallbackForwarder<RawPictureCallback> implements RawPictureCallback {
    // Entry point for the posted runnable to reach the private delivery method.
    public static void dispatchPictureTaken(RawPictureCallbackForwarder rawPictureCallbackForwarder, ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        rawPictureCallbackForwarder.deliverPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }

    @Override // com.samsung.android.camera.core2.callback.RawPictureCallback
    public void onPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        // Trailing value 7 distinguishes this post within the shared CallbackInfoTask.
        this.mHandler.post(new CallbackInfoTask(this, byteBuffer, pictureDataInfo, camDevice, 7));
    }

    protected RawPictureCallbackForwarder(RawPictureCallback target, Handler handler) {
        super(target, handler);
    }

    private void deliverPictureTaken(ByteBuffer byteBuffer, PictureDataInfo pictureDataInfo, CamDevice camDevice) {
        this.mTarget.onPictureTaken(byteBuffer, pictureDataInfo, camDevice);
    }
}
