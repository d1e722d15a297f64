/*
 * Forwards object-tracking info changes to an ObjectTrackingInfoCallback on the thread of the
 * given Handler. onObjectTrackingInfoChanged posts a CallbackInfoTask with this forwarder, the
 * Long, the ObjectTrackingInfo, the device and the code 2, then returns.
 * dispatchObjectTrackingInfoChanged is the static route into the private deliver method, which
 * calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ObjectTrackingInfoCallback;

public class ObjectTrackingInfoCallbackForwarder extends CallbackForwarder<ObjectTrackingInfoCallback> implements ObjectTrackingInfoCallback {

    private ObjectTrackingInfoCallbackForwarder(ObjectTrackingInfoCallback objectTrackingInfoCallback, Handler handler) {
        super(objectTrackingInfoCallback, handler);
    }

    public static void dispatchObjectTrackingInfoChanged(ObjectTrackingInfoCallbackForwarder objectTrackingInfoCallbackForwarder, Long l, ObjectTrackingInfoCallback.ObjectTrackingInfo objectTrackingInfo, CamDevice camDevice) {
        objectTrackingInfoCallbackForwarder.deliverObjectTrackingInfoChanged(l, objectTrackingInfo, camDevice);
    }

    private void deliverObjectTrackingInfoChanged(Long l, ObjectTrackingInfoCallback.ObjectTrackingInfo objectTrackingInfo, CamDevice camDevice) {
        this.mTarget.onObjectTrackingInfoChanged(l, objectTrackingInfo, camDevice);
    }

    /**
     * A null callback yields null, which callers must check.
     */
    public static ObjectTrackingInfoCallbackForwarder newInstance(ObjectTrackingInfoCallback objectTrackingInfoCallback, Handler handler) {
        if (objectTrackingInfoCallback == null) {
            return null;
        }
        return new ObjectTrackingInfoCallbackForwarder(objectTrackingInfoCallback, handler);
    }

    @Override
    public void onObjectTrackingInfoChanged(Long l, ObjectTrackingInfoCallback.ObjectTrackingInfo objectTrackingInfo, CamDevice camDevice) {
        // Code 2 is this forwarder's value in CallbackInfoTask; night scene uses 0, object
        // detection 1 and palm detection 3.
        this.mHandler.post(new CallbackInfoTask(this, l, objectTrackingInfo, camDevice, 2));
    }
}
