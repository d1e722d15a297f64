/*
 * Abstract multi-frame node base for the HiFi LLS nodes. It passes its three constructor arguments
 * straight to the parent and defines the error and progress callback that subclasses report
 * through.
 */
package com.samsung.android.camera.core2.node.hifills;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class HifiLlsNodeBase extends MultiFrameNodeBase {
    public HifiLlsNodeBase(int i, CLog.Tag tag, boolean z) {
        super(i, tag, z);
    }

    public interface NodeCallback {
        void onError(ExtraBundle extraBundle);

        void onProgress(ExtraBundle extraBundle, int i);
    }
}
