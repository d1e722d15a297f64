/*
 * Turns event-detection node results into app callbacks: onEventDetectionResult drops the result
 * when the maker has no camera device, logs the events, and passes them with that device to the
 * slow-motion event detection callback from the maker's callback manager, if one is registered.
 * The two static methods only forward to that callback.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;
import java.util.Optional;

class SlowMotionVideoMaker$1 implements EventDetectNodeBase.NodeCallback
{
   /**
    * The owning maker, read on every result so that its current device and callback manager are
    * used.
    */
   final SlowMotionVideoMaker maker;

    public SlowMotionVideoMaker$1( SlowMotionVideoMaker maker)
    {
        this.maker = maker;
    }

    public static void dispatchEventDetectionResult(final SlowMotionEvent[] events,
    final CamDevice mCamDevice, final SlowMotionEventDetectionEventCallback callback) {
        invokeEventDetectionCallback(events, mCamDevice, callback);
    }
    private static void invokeEventDetectionCallback(SlowMotionEvent[] events, CamDevice mCamDevice, SlowMotionEventDetectionEventCallback callback) {
        callback.onEventDetectionResult(events, mCamDevice);
    }

    @Override
    public void onEventDetectionResult( SlowMotionEvent[] events )
    {
        // Reading the device once keeps the null check and the later dispatch on the same
        // reference, even if the field changes in between.
        CamDevice mCamDevice = this.maker.mCamDevice;
        if ( mCamDevice == null )
            return;

        CLog.i( SlowMotionVideoMaker.getSlowMotionVideoTag(), "onEventDetectionResult %s", Arrays.toString( events ) );

        // With no registered callback the events are only logged.
        Optional.ofNullable( this.maker.mMakerCallbackManager.getSlowMotionEventDetectionEventCallback() ).ifPresent(
            callback -> dispatchEventDetectionResult( events, mCamDevice, callback ));
    }
}
