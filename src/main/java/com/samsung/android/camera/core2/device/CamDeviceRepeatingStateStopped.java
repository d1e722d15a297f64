/*
 * Acts as the stopped repeating state, with id 0, which the preview and record states install when
 * repeating is stopped. Of the members it declares, only getId and toString are overridden, and
 * the device reference is stored but not read here.
 */
package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.util.CLog;

class CamDeviceRepeatingStateStopped implements CamDeviceRepeatingState {

    private final CLog.Tag TAG = new CLog.Tag("RepeatingStopped");
    private final CamDeviceImpl mCamDeviceImpl;

    @Override
    public final int getId() {
        return 0;
    }

    public CamDeviceRepeatingStateStopped(CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    @Override
    public String toString() {
        return "REPEATING_STOPPED";
    }
}
