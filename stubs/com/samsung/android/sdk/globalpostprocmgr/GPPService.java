/*
 * Stand-in for the phone maker's post-processing service SDK (global post-processing manager, a
 * system service). The service is not on this device: initialize() refuses with
 * SsdkUnsupportedException and no feature is enabled.
 */
package com.samsung.android.sdk.globalpostprocmgr;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class GPPService {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("post-processing service is not available on this device");
    }

    public boolean isFeatureEnabled(String feature) {
        return false;
    }
}
