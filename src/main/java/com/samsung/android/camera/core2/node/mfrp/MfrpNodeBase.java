/*
 * Abstract base for multi-frame processing nodes that adds a way to query an EV list and a hook
 * for the latest repeating capture result. Picture dumping stays off unless a subclass overrides
 * needPictureDump. MfrpInitParam bundles the capability, context and high-resolution flag used to
 * set up a node. NodeCallback reports progress and errors, each tagged with the caller's
 * ExtraBundle cookie.
 */
package com.samsung.android.camera.core2.node.mfrp;

import android.content.Context;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class MfrpNodeBase extends MultiFrameNodeBase {

    public MfrpNodeBase(int nodeId, CLog.Tag nodeTag, boolean isExclusive) {
        super(nodeId, nodeTag, isExclusive);
    }

    public abstract byte[] getEVList();

    public abstract void setLatestRepeatingCaptureResult(CaptureResult captureResult);

    /**
     * Subclasses inherit false here unless they override it.
     */
    @Override
    public boolean needPictureDump() {
        return false;
    }

    /**
     * Immutable holder: all three fields are final, set once in the constructor and exposed only
     * through getters.
     */
    public static class MfrpInitParam {
        private final CamCapability camCapability;
        private final Context context;
        private final boolean isHighResMode;

        public MfrpInitParam(CamCapability camCapability, Context context, boolean isHighResMode) {
            this.camCapability = camCapability;
            this.context = context;
            this.isHighResMode = isHighResMode;
        }

        public CamCapability getCamCapability() {
            return camCapability;
        }

        public Context getContext() {
            return context;
        }

        public boolean isHighResMode() {
            return isHighResMode;
        }

        /**
         * Prints identity hash codes in hex instead of the objects' own strings, so the line only
         * shows which instances were passed. The high-resolution flag is not included.
         */
        @Override
        public String toString() {
            return String.format(Locale.UK, "MfrpInitParam - camCapability(%s), context(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)),
                    Integer.toHexString(System.identityHashCode(context)));
        }
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle listenerCookie, int progress);

        void onError(ExtraBundle listenerCookie);
    }

}
