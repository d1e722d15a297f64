/*
 * Forwards palm rectangles from the ArcPalmNode to the palm detection callback in the maker's
 * callback manager, together with the maker's camera device; nothing is sent when the device is
 * null or no callback is registered.
 */
package com.samsung.android.camera.core2.maker;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;

import java.util.Optional;

class SlowMotionVideoMaker$2 implements ArcPalmNode.NodeCallback
{
   final SlowMotionVideoMaker maker;

    public SlowMotionVideoMaker$2( SlowMotionVideoMaker maker)
    {
        this.maker = maker;
    }
    @Override
    public void onPalmRect( final Long l, final Rect rect )
    {
        // Captured once so the null check and the lambda see the same device.
        final CamDevice mCamDevice = this.maker.mCamDevice;
        if (mCamDevice != null) {
            Optional.ofNullable( this.maker.mMakerCallbackManager.getPalmDetectionEventCallback() ).ifPresent(
                callback -> dispatchPalmDetection( l, rect, mCamDevice, callback ) );
        }
    }

    /**
     * Passes all four arguments unchanged to onPalmDetection.
     */
    public static void dispatchPalmDetection( Long l, Rect rect, CamDevice mCamDevice, PalmDetectionEventCallback callback )
    {
        invokePalmDetectionCallback(l, rect, mCamDevice, callback);
    }
    private static void invokePalmDetectionCallback(Long l, Rect rect, CamDevice mCamDevice, PalmDetectionEventCallback callback) {
        callback.onPalmDetection(l, rect, mCamDevice);
    }
}
