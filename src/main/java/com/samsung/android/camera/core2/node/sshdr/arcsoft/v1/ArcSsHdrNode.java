/*
 * Sets up a native super-HDR node. It passes a fixed handle value, its own logging tag, the init
 * parameters and the callback to the base class.
 */
package com.samsung.android.camera.core2.node.sshdr.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase;
import com.samsung.android.camera.core2.node.sshdr.arcsoft.ArcSsHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcSsHdrNode extends ArcSsHdrNodeBase {
    private static final CLog.Tag ARC_SS_HDR_V1_TAG = new CLog.Tag("V1/ArcSsHdrNode");

    public ArcSsHdrNode(MultiFrameNodeBase.MultiFrameInitParam param, SsHdrNodeBase.NodeCallback callback) {
        super(3700100, ARC_SS_HDR_V1_TAG, param, callback);
    }

    @Override
    public void nativeCallCommandInit() {
        // NATIVE_COMMAND_INIT and mLensFacing both come from the base class, and the init
        // command's only argument is the lens facing.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
