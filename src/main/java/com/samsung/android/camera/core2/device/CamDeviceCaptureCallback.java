/*
 * Base camera2 capture callback that keeps the device, its capability and log tag, plus a
 * forwarding target of any type that can be detached.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.CLog;

class CamDeviceCaptureCallback<ForwardCallback_T> extends CameraCaptureSession.CaptureCallback {

    protected final CamDeviceImpl mCamDeviceImpl;
    protected final CamCapability mCamCapability;
    protected final CLog.Tag TAG;

    private ForwardCallback_T mCallback;

    public CamDeviceCaptureCallback(CamDeviceImpl camDeviceImpl, ForwardCallback_T mCallback) {
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        TAG = camDeviceImpl.getTAG();
        this.mCallback = mCallback;
    }

    /**
     * After this call getForwardCallback returns null, so callers must check for null before
     * forwarding.
     */
    public void disableForwardCallback() {
        mCallback = null;
    }

    public ForwardCallback_T getForwardCallback() {
        return mCallback;
    }
}
