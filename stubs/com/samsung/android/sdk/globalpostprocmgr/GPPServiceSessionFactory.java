/*
 * Stand-in for the session builder of the phone maker's post-processing service SDK.
 */
package com.samsung.android.sdk.globalpostprocmgr;

import android.content.Context;

public class GPPServiceSessionFactory {
    public GPPServiceSessionFactory setContext(Context context) {
        return this;
    }

    public GPPServiceSession build() {
        return new GPPServiceSession();
    }
}
