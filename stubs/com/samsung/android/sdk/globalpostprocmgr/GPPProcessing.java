/*
 * Stand-in for the job sender of the phone maker's post-processing service SDK. The service is
 * not on this device, so a job is refused.
 */
package com.samsung.android.sdk.globalpostprocmgr;

import android.os.Bundle;

public class GPPProcessing {
    public GPPProcessing(GPPServiceSession session) {
    }

    public void run(Bundle taskInfo) {
        throw new UnsupportedOperationException("post-processing service is not available on this device");
    }
}
