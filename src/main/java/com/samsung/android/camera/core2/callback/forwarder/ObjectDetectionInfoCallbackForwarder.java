/*
 * Forwards object-detection updates, made up of metering rectangles and a Rect, to an
 * ObjectDetectionInfoCallback on the given Handler's thread. onObjectDetectionInfoChanged posts a
 * CallbackInfoTask with code 1 and returns at once. dispatchObjectDetectionInfoChanged is the
 * static route into the private deliver method that calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ObjectDetectionInfoCallback;

public class ObjectDetectionInfoCallbackForwarder extends CallbackForwarder<ObjectDetectionInfoCallback> implements ObjectDetectionInfoCallback {

    private ObjectDetectionInfoCallbackForwarder(ObjectDetectionInfoCallback objectDetectionInfoCallback, Handler handler) {
        super(objectDetectionInfoCallback, handler);
    }

    /**
     * Takes a MeteringRectangle array and a Rect instead of the Long that the other info
     * forwarders carry. The array is handed on as it is, including null or empty arrays, since
     * nothing here checks it.
     */
    public static void dispatchObjectDetectionInfoChanged(ObjectDetectionInfoCallbackForwarder objectDetectionInfoCallbackForwarder, MeteringRectangle[] meteringRectangleArr, Rect rect, CamDevice camDevice) {
        objectDetectionInfoCallbackForwarder.deliverObjectDetectionInfoChanged(meteringRectangleArr, rect, camDevice);
    }

    private void deliverObjectDetectionInfoChanged(MeteringRectangle[] meteringRectangleArr, Rect rect, CamDevice camDevice) {
        this.mTarget.onObjectDetectionInfoChanged(meteringRectangleArr, rect, camDevice);
    }

    /**
     * Returns null for a null callback, so no forwarder exists for an absent listener.
     */
    public static ObjectDetectionInfoCallbackForwarder newInstance(ObjectDetectionInfoCallback objectDetectionInfoCallback, Handler handler) {
        if (objectDetectionInfoCallback == null) {
            return null;
        }
        return new ObjectDetectionInfoCallbackForwarder(objectDetectionInfoCallback, handler);
    }

    @Override
    public void onObjectDetectionInfoChanged(MeteringRectangle[] meteringRectangleArr, Rect rect, CamDevice camDevice) {
        // Uses the same CallbackInfoTask as the night-scene forwarder, here with code 1.
        this.mHandler.post(new CallbackInfoTask(this, meteringRectangleArr, rect, camDevice, 1));
    }
}
