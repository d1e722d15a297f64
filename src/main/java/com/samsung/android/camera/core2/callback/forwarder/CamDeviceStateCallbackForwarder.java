/*
 * Relays camera device lifecycle events (opened, disconnected, closed, error) from the caller onto
 * the thread of a Handler for a CamDevice.StateCallback. Opened, disconnected and closed each post
 * a CamDeviceStateTask carrying the device and an int selector; error posts a lambda instead. The
 * static dispatch helpers are the non-private route to the private deliver methods, which call the
 * target on the current thread. None of these posts carry mForwardToken, so
 * cancelForwardedCallbacksWithToken does not remove pending state events.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;


public class CamDeviceStateCallbackForwarder extends com.samsung.android.camera.core2.callback.forwarder.CallbackForwarder<CamDevice.StateCallback> implements CamDevice.StateCallback {
    private CamDeviceStateCallbackForwarder(CamDevice.StateCallback target, Handler handler) {
        super(target, handler);
    }

    public static void dispatchCameraDeviceClosed(com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder camDeviceStateCallbackForwarder, CamDevice camDevice) {
        camDeviceStateCallbackForwarder.deliverCameraDeviceClosed(camDevice);
    }

    public static void dispatchCameraDeviceOpened(com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder camDeviceStateCallbackForwarder, CamDevice camDevice) {
        camDeviceStateCallbackForwarder.deliverCameraDeviceOpened(camDevice);
    }

    public static void dispatchCameraDeviceDisconnected(com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder camDeviceStateCallbackForwarder, CamDevice camDevice) {
        camDeviceStateCallbackForwarder.deliverCameraDeviceDisconnected(camDevice);
    }

    /**
     * Only the error event takes a second argument, passed through unchanged as the int error
     * code.
     */
    public static void dispatchCameraDeviceError(com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder camDeviceStateCallbackForwarder, CamDevice camDevice, int error) {
        camDeviceStateCallbackForwarder.deliverCameraDeviceError(camDevice, error);
    }

    private void deliverCameraDeviceClosed(CamDevice cameraDevice) {
        this.mTarget.onCameraDeviceClosed(cameraDevice);
    }

    private void deliverCameraDeviceDisconnected(CamDevice cameraDevice) {
        this.mTarget.onCameraDeviceDisconnected(cameraDevice);
    }

    /**
     * When reached through the lambda in onCameraDeviceError this runs on the handler thread,
     * using the error value captured at post time.
     */
    private void deliverCameraDeviceError(CamDevice cameraDevice, int error) {
        this.mTarget.onCameraDeviceError(cameraDevice, error);
    }

    private void deliverCameraDeviceOpened(CamDevice cameraDevice) {
        this.mTarget.onCameraDeviceOpened(cameraDevice);
    }

    /**
     * Returns null for a null target; a null handler is left to the base constructor's check.
     */
    public static com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder newInstance(CamDevice.StateCallback target, Handler handler) {
        if (target != null) {
            return new com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder(target, handler);
        }
        return null;
    }

    @Override
    public void onCameraDeviceClosed(CamDevice cameraDevice) {
        // All four events use one handler queue, so for example a close posted after an open is
        // delivered after it.
        this.mHandler.post(new CamDeviceStateTask(this, cameraDevice, 2));
    }

    @Override
    public void onCameraDeviceDisconnected(CamDevice cameraDevice) {
        // The three CamDeviceStateTask posts get identical arguments except this selector, so the
        // three values must stay distinct.
        this.mHandler.post(new CamDeviceStateTask(this, cameraDevice, 1));
    }

    @Override
    public void onCameraDeviceError(CamDevice cameraDevice, int error) {
        // The error code travels with the device, so it gets its own runnable rather than a
        // CamDeviceStateTask.
        this.mHandler.post(() -> deliverCameraDeviceError(cameraDevice, error));
    }

    @Override
    public void onCameraDeviceOpened(CamDevice cameraDevice) {
        this.mHandler.post(new CamDeviceStateTask(this, cameraDevice, 0));
    }
}
