package com.samsung.android.camera.core2.node.macroRawSr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Multi-frame node base that never requests a picture dump; subclasses report progress and errors
 * through NodeCallback.
 */
public abstract class MacroRawSrNodeBase extends MultiFrameNodeBase {

    @Override
    public boolean needPictureDump() {
        return false;
    }

    /**
     * needPriority is passed straight to MultiFrameNodeBase and not kept here.
     */
    public MacroRawSrNodeBase(int id, CLog.Tag tag, boolean needPriority) {
        super(id, tag, needPriority);
    }

    public interface NodeCallback {

        /**
         * Should be invoked when some progress is updated.
         *
         * @param bundle   bundle of the picture being processed
         * @param progress current progress reported by the native side
         */
        void onProgress(ExtraBundle bundle, int progress);

        /**
         * Should be invoked when there are any errors.
         *
         * @param bundle bundle of the picture being processed
         */
        void onError(ExtraBundle bundle);
    }
}
