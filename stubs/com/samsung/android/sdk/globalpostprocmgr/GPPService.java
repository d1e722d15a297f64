/*
 * Stand-in for the phone maker's post-processing service SDK (global post-processing manager, a
 * system service). The service is not on this device: initialize() refuses with
 * SsdkUnsupportedException and no feature is enabled.
 */
package com.samsung.android.sdk.globalpostprocmgr;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class GPPService {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("post-processing service is not available on this device");
    }

    public boolean isFeatureEnabled(int mode) {
        return false;
    }

    /** There is no service to tell: the camera's state goes nowhere. */
    public void updateCameraState(String state, Bundle result) {
    }

    public void setCameraForceStart(boolean forceStart) {
    }
}
