/*
 * Relays each palm rectangle reported by the palm node to the maker's palm-detection event
 * callback, together with the maker's current camera device.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;

import java.util.Optional;

class PalmRectCallback implements ArcPalmNode.NodeCallback {
    final ProPhotoMaker maker;

    public PalmRectCallback(ProPhotoMaker maker) {
        this.maker = maker;
    }

    @Override
    public void onPalmRect(Long timeStamp, Rect palmRect) {
        CamDevice camDevice = maker.mCamDevice;
        // Rects that arrive with no connected device, or with no registered event callback, are
        // dropped silently.
        if (camDevice != null) {
            Optional.ofNullable(maker.mMakerCallbackManager.getPalmDetectionEventCallback())
                    .ifPresent(palmDetectionEventCallback ->
                            palmDetectionEventCallback.onPalmDetection(timeStamp, palmRect, camDevice));
        }
    }
}
