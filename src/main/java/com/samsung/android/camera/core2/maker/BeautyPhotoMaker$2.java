/*
 * Handles callbacks from the beauty node for the maker. Errors become picture errors on the
 * maker's picture callback. Preview results of type 1 update the maker's preview brightening
 * value. Software face detections are sent to the registered face detection listener together with
 * the maker's camera device.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;

import java.util.Optional;

class BeautyPhotoMaker$2 implements BeautyNodeBase.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$2(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry point used by the callback consumer
    public static void dispatchSwFaceDetection(Face[] faces, CamDevice camDevice, SwFaceDetectionEventCallback swFaceDetectionEventCallback) {
        lambda$onSwFaceDetection$0(faces, camDevice, swFaceDetectionEventCallback);
    }

    private static void lambda$onSwFaceDetection$0(Face[] faces, CamDevice camDevice, SwFaceDetectionEventCallback swFaceDetectionEventCallback) {
        swFaceDetectionEventCallback.onSwFaceDetection(faces, camDevice);
    }

    @Override
    public void onError() {
        // Sent as a picture error with code 0, tagged with the maker's current device.
        CallbackHelper.PictureCallbackHelper.onError(BeautyPhotoMaker.getBeautyPhotoTag(), this.maker.mPictureCallback, 0, this.maker.mCamDevice);
    }

    @Override
    public void onPreviewProcessResult(int i, Object obj) {
        // Only result type 1 is handled; any other type is ignored.
        if (i == 1) {
            // A null result falls back to 0, so the unboxing cannot fail.
            BeautyPhotoMaker.setBeautyPreviewBrighten(this.maker, Optional.ofNullable((Integer) obj).orElse(0));
        }
    }

    @Override
    public void onSwFaceDetection(Face[] faces) {
        CamDevice camDevice = this.maker.mCamDevice;
        // The device is read into a local first, so the checked value and the forwarded value are
        // the same even if the field changes. Faces are dropped while the maker has no device.
        if (camDevice != null) {
            Optional.ofNullable(this.maker.mMakerCallbackManager.getSwFaceDetectionEventCallback()).ifPresent(new SwFaceDetectionDispatcher(faces, camDevice, 2));
        }
    }
}
