/*
 * Holds the values a camera device is set up with: context, state callback, capability, last
 * camera id and handler. Each is final, set once in the constructor and returned unchanged by its
 * getter.
 */
package com.samsung.android.camera.core2.device;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;

class CamDeviceConfig {

    private final Context mContext;
    private final CamDevice.StateCallback mStateCallback;
    private final CamCapability mCamCapability;
    private final String mLastCameraId;
    private final Handler mHandler;

    /**
     * No argument is checked, so a null passes straight through to its getter.
     */
    public CamDeviceConfig(Context context, CamDevice.StateCallback stateCallback, CamCapability camCapability, String lastCameraId, Handler handler) {
        mContext = context;
        mStateCallback = stateCallback;
        mCamCapability = camCapability;
        mLastCameraId = lastCameraId;
        mHandler = handler;
    }

    public CamCapability getCamCapability() {
        return mCamCapability;
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public String getLastCameraId() {
        return mLastCameraId;
    }

    public CamDevice.StateCallback getStateCallback() {
        return mStateCallback;
    }
}
