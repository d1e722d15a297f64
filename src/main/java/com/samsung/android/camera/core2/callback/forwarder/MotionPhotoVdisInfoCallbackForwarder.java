/*
 * Carries motion-photo VDIS info from the camera core to a MotionPhotoVdisInfoCallback on the
 * thread of the given Handler. onMotionPhotoVdisInfo only posts a ForwardCallbackTask with this
 * forwarder, the Long, the info object, the device and the code 27, then returns. The static
 * dispatchMotionPhotoVdisInfo is the public route into the private deliver method, which finally
 * calls the target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MotionPhotoVdisInfoCallback;
import com.samsung.android.camera.core2.container.MotionPhotoVdisInfo;

public class MotionPhotoVdisInfoCallbackForwarder extends CallbackForwarder<MotionPhotoVdisInfoCallback> implements MotionPhotoVdisInfoCallback {

    private MotionPhotoVdisInfoCallbackForwarder(MotionPhotoVdisInfoCallback motionPhotoVdisInfoCallback, Handler handler) {
        super(motionPhotoVdisInfoCallback, handler);
    }

    public static void dispatchMotionPhotoVdisInfo(MotionPhotoVdisInfoCallbackForwarder motionPhotoVdisInfoCallbackForwarder, Long l, MotionPhotoVdisInfo motionPhotoVdisInfo, CamDevice camDevice) {
        motionPhotoVdisInfoCallbackForwarder.deliverMotionPhotoVdisInfo(l, motionPhotoVdisInfo, camDevice);
    }

    private void deliverMotionPhotoVdisInfo(Long l, MotionPhotoVdisInfo motionPhotoVdisInfo, CamDevice camDevice) {
        this.mTarget.onMotionPhotoVdisInfo(l, motionPhotoVdisInfo, camDevice);
    }

    /**
     * Returns null for a null callback instead of a forwarder with nothing to forward to.
     */
    public static MotionPhotoVdisInfoCallbackForwarder newInstance(MotionPhotoVdisInfoCallback motionPhotoVdisInfoCallback, Handler handler) {
        if (motionPhotoVdisInfoCallback == null) {
            return null;
        }
        return new MotionPhotoVdisInfoCallbackForwarder(motionPhotoVdisInfoCallback, handler);
    }

    @Override
    public void onMotionPhotoVdisInfo(Long l, MotionPhotoVdisInfo motionPhotoVdisInfo, CamDevice camDevice) {
        // The target runs later on the Handler's thread, not inside this call.
        this.mHandler.post(new ForwardCallbackTask(this, l, motionPhotoVdisInfo, camDevice, 27));
    }
}
