/*
 * Sends palm detections from the palm node, that is the palm ID and its rectangle, to the palm
 * detection listener registered with the maker, along with the maker's camera device.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;

import java.util.Optional;

class BeautyPhotoMaker$3 implements ArcPalmNode.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$3(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry point used by the callback consumer
    public static void dispatchPalmRect(Long palmId, Rect rect, CamDevice camDevice, PalmDetectionEventCallback palmDetectionEventCallback) {
        lambda$onPalmRect$0(palmId, rect, camDevice, palmDetectionEventCallback);
    }

    private static void lambda$onPalmRect$0(Long palmId, Rect rect, CamDevice camDevice, PalmDetectionEventCallback palmDetectionEventCallback) {
        palmDetectionEventCallback.onPalmDetection(palmId, rect, camDevice);
    }

    @Override
    public void onPalmRect(Long palmId, Rect rect) {
        CamDevice camDevice = this.maker.mCamDevice;
        // The device is read once into a local, so the null check and the forwarded value match. A
        // detection is dropped when there is no device, and also when no listener is registered,
        // since ifPresent skips an empty Optional.
        if (camDevice != null) {
            Optional.ofNullable(this.maker.mMakerCallbackManager.getPalmDetectionEventCallback()).ifPresent(new PalmDetectionDispatcher(palmId, rect, camDevice, 2));
        }
    }
}
