/*
 * Forwards each palm rectangle that the palm detection node reports to the palm detection event
 * callback registered with the owning DualBokehPhotoMaker, together with the maker's camera
 * device. onPalmRect is the entry point, and the two static helpers only pass their arguments
 * through.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;

import java.util.Optional;

class PalmDetectionNodeCallback implements ArcPalmNode.NodeCallback {
    final DualBokehPhotoMaker maker;

    public PalmDetectionNodeCallback(DualBokehPhotoMaker maker) {
        this.maker = maker;
    }

    private static void notifyPalmDetection(Long palmTimeStamp, Rect palmRect, CamDevice camDevice, PalmDetectionEventCallback palmDetectionEventCallback) {
        palmDetectionEventCallback.onPalmDetection(palmTimeStamp, palmRect, camDevice);
    }

    private static void dispatchPalmDetection(Long palmTimeStamp, Rect palmRect, CamDevice camDevice, PalmDetectionEventCallback palmDetectionEventCallback) {
        notifyPalmDetection(palmTimeStamp, palmRect, camDevice, palmDetectionEventCallback);
    }

    @Override
    public void onPalmRect(Long palmTimeStamp, Rect palmRect) {
        // The device is read once into a local variable, so the value checked for null is the same
        // one delivered. Events are dropped while no device is connected or no callback is
        // registered.
        CamDevice camDevice = maker.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(maker.mMakerCallbackManager.getPalmDetectionEventCallback())
                    .ifPresent(palmDetectionEventCallback -> dispatchPalmDetection(palmTimeStamp, palmRect, camDevice, palmDetectionEventCallback));
        }
    }
}
