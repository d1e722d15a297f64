/*
 * Shared base for multi-frame low-light HDR nodes. It passes the port count, log tag and a flag or
 * settings value straight to the multi-frame base, and it defines the callback through which
 * subclasses report progress and errors.
 */
package com.samsung.android.camera.core2.node.llhdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class LlHdrNodeBase extends MultiFrameNodeBase {

    public LlHdrNodeBase(int inputPortCount, CLog.Tag tag, boolean show) {
        super(inputPortCount, tag, show);
    }

    public LlHdrNodeBase(int inputPortCount, CLog.Tag tag, int settingsFlag) {
        super(inputPortCount, tag, settingsFlag);
    }

    public interface NodeCallback {

        void onProgress(ExtraBundle bundle, int info);

        void onError(ExtraBundle bundle);
    }
}
