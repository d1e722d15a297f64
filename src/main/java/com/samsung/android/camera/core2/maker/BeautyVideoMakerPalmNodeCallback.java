/*
 * Forwards palm rectangles from the palm node to the client's palm detection event callback along
 * with the maker's current camera device, and sends nothing if the device is null or no callback
 * is registered.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;

import java.util.Optional;

class BeautyVideoMakerPalmNodeCallback implements ArcPalmNode.NodeCallback {
    final BeautyVideoMaker maker;

    public BeautyVideoMakerPalmNodeCallback(BeautyVideoMaker maker) {
        this.maker = maker;
    }

    @Override
    public void onPalmRect(Long timestamp, Rect rect) {
        CamDevice camDevice = maker.mCamDevice;
        if (camDevice != null) {
            Optional.ofNullable(maker.mMakerCallbackManager.getPalmDetectionEventCallback())
                    .ifPresent(callback -> callback.onPalmDetection(timestamp, rect, camDevice));
        }
    }
}
