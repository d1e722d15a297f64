/*
 * Sends face alignment data from the face alignment node to the face alignment listener registered
 * with the maker, along with the maker's camera device.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;
import com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase;

import java.util.Optional;

class BeautyPhotoMaker$4 implements FaceAlignmentNodeBase.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$4(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry point used by the callback consumer
    public static void dispatchFaceAlignmentData(byte[] data, CamDevice camDevice, FaceAlignmentEventCallback faceAlignmentEventCallback) {
        lambda$onFaceAlignmentData$0(data, camDevice, faceAlignmentEventCallback);
    }

    private static void lambda$onFaceAlignmentData$0(byte[] data, CamDevice camDevice, FaceAlignmentEventCallback faceAlignmentEventCallback) {
        faceAlignmentEventCallback.onFaceAlignmentData(data, camDevice);
    }

    @Override
    public void onFaceAlignmentData(byte[] data) {
        CamDevice camDevice = this.maker.mCamDevice;
        // The device is read once into a local and checked, so data is dropped while the maker has
        // no device or no listener is registered.
        if (camDevice != null) {
            Optional.ofNullable(this.maker.mMakerCallbackManager.getFaceAlignmentEventCallback()).ifPresent(new FaceLandmarkDispatcher(data, camDevice, 1));
        }
    }
}
