/*
 * Sends face landmark data from the face landmark node to the face landmark listener registered
 * with the maker, along with the maker's camera device.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;

import java.util.Optional;

class BeautyPhotoMaker$5 implements FaceLandmarkNodeBase.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$5(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry point used by the callback consumer
    public static void dispatchFaceLandmarkData(byte[] data, CamDevice camDevice, FaceLandmarkEventCallback faceLandmarkEventCallback) {
        lambda$onFaceLandmarkData$0(data, camDevice, faceLandmarkEventCallback);
    }

    private static void lambda$onFaceLandmarkData$0(byte[] data, CamDevice camDevice, FaceLandmarkEventCallback faceLandmarkEventCallback) {
        faceLandmarkEventCallback.onFaceLandmarkData(data, camDevice);
    }

    @Override
    public void onFaceLandmarkData(byte[] data) {
        CamDevice camDevice = this.maker.mCamDevice;
        // The device is read once into a local and checked, so landmark data is dropped while the
        // maker has no device or no listener is registered.
        if (camDevice != null) {
            Optional.ofNullable(this.maker.mMakerCallbackManager.getFaceLandmarkEventCallback()).ifPresent(new FaceLandmarkDispatcher(data, camDevice, 2));
        }
    }
}
