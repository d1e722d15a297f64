/*
 * Moves camera-device connection events (connected, disconnected, ready, connect failed) from the
 * caller's thread onto a Handler's thread before they reach a MakerStateCallback. Each of the four
 * overrides posts a MakerStateTask carrying this forwarder, the MakerInterface, the CamDevice and
 * its own integer from 0 to 3. The four static dispatch methods are public entry points into the
 * matching private deliver methods, which call the target. All events are posted with no delay to
 * the same Handler, so the target receives them in the order they were posted.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.MakerStateCallback;

public class MakerStateCallbackForwarder extends CallbackForwarder<MakerStateCallback> implements MakerStateCallback {

    private MakerStateCallbackForwarder(MakerStateCallback makerStateCallback, Handler handler) {
        super(makerStateCallback, handler);
    }

    /**
     * Static pass-through that lets code outside this class reach the private deliver method. The
     * forwarder argument must be non-null, or the call throws NullPointerException.
     */
    public static void dispatchCamDeviceConnectFailed(MakerStateCallbackForwarder makerStateCallbackForwarder, MakerInterface makerInterface, CamDevice camDevice) {
        makerStateCallbackForwarder.deliverCamDeviceConnectFailed(makerInterface, camDevice);
    }

    public static void dispatchCamDeviceReady(MakerStateCallbackForwarder makerStateCallbackForwarder, MakerInterface makerInterface, CamDevice camDevice) {
        makerStateCallbackForwarder.deliverCamDeviceReady(makerInterface, camDevice);
    }

    public static void dispatchCamDeviceConnected(MakerStateCallbackForwarder makerStateCallbackForwarder, MakerInterface makerInterface, CamDevice camDevice) {
        makerStateCallbackForwarder.deliverCamDeviceConnected(makerInterface, camDevice);
    }

    public static void dispatchCamDeviceDisconnected(MakerStateCallbackForwarder makerStateCallbackForwarder, MakerInterface makerInterface, CamDevice camDevice) {
        makerStateCallbackForwarder.deliverCamDeviceDisconnected(makerInterface, camDevice);
    }

    private void deliverCamDeviceConnectFailed(MakerInterface makerInterface, CamDevice camDevice) {
        this.mTarget.onCamDeviceConnectFailed(makerInterface, camDevice);
    }

    private void deliverCamDeviceConnected(MakerInterface makerInterface, CamDevice camDevice) {
        this.mTarget.onCamDeviceConnected(makerInterface, camDevice);
    }

    private void deliverCamDeviceDisconnected(MakerInterface makerInterface, CamDevice camDevice) {
        this.mTarget.onCamDeviceDisconnected(makerInterface, camDevice);
    }

    private void deliverCamDeviceReady(MakerInterface makerInterface, CamDevice camDevice) {
        this.mTarget.onCamDeviceReady(makerInterface, camDevice);
    }

    /**
     * A null callback yields null rather than a forwarder, so no events are posted for a listener
     * that is absent.
     */
    public static MakerStateCallbackForwarder newInstance(MakerStateCallback makerStateCallback, Handler handler) {
        if (makerStateCallback == null) {
            return null;
        }
        return new MakerStateCallbackForwarder(makerStateCallback, handler);
    }

    @Override
    public void onCamDeviceConnectFailed(MakerInterface makerInterface, CamDevice camDevice) {
        // The integers pair with the events as 0 connected, 1 disconnected, 2 connect failed and 3
        // ready. Keep that pairing when adding or reordering events.
        this.mHandler.post(new MakerStateTask(this, makerInterface, camDevice, 2));
    }

    @Override
    public void onCamDeviceConnected(MakerInterface makerInterface, CamDevice camDevice) {
        this.mHandler.post(new MakerStateTask(this, makerInterface, camDevice, 0));
    }

    @Override
    public void onCamDeviceDisconnected(MakerInterface makerInterface, CamDevice camDevice) {
        this.mHandler.post(new MakerStateTask(this, makerInterface, camDevice, 1));
    }

    @Override
    public void onCamDeviceReady(MakerInterface makerInterface, CamDevice camDevice) {
        this.mHandler.post(new MakerStateTask(this, makerInterface, camDevice, 3));
    }
}
