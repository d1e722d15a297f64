/*
 * Provides the shared base for under-display-camera restoration nodes, built on the multi-frame
 * node base. It defines the restoration types with the integer codes sent to native code, the
 * callback through which a node reports progress and errors, and an init parameter that pairs a
 * camera capability with a restoration type. The reconfigure hook does nothing here, and
 * subclasses override it.
 */
package com.samsung.android.camera.core2.node.udc.samsung;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class SecUdcNodeBase extends MultiFrameNodeBase {

    /**
     * Restoration types of UDC, each mapped to the value passed to the native side
     */
    public enum RestorationType {
        /**
         * getValue returns these explicit codes, not ordinal(). For example,
         * SINGLE_YUV_FRAME_RESTORATION_TYPE_1 sends 10 although its ordinal is 4. The codes are
         * grouped as multi-frame 0 to 3, single YUV 10 and realtime 20 to 21.
         */
        MULTI_RAW_FRAME_RESTORATION_TYPE_1(0),
        MULTI_YUV_FRAME_RESTORATION_TYPE_2(1),
        MULTI_YUV_FRAME_RESTORATION_TYPE_3(2),
        MULTI_RAW_FRAME_RESTORATION_TYPE_4(3),
        SINGLE_YUV_FRAME_RESTORATION_TYPE_1(10),
        REALTIME_RESTORATION_TYPE_1(20),
        REALTIME_RESTORATION_TYPE_2(21),
        MAXIMAL(22);

        private final int value;

        RestorationType(int value) { this.value = value; }

        public int getValue() { return this.value; }
    }

    /** Interface for handling the callback from SecUdcNode */
    public interface NodeCallback {
        void onProgress(ExtraBundle extraBundle, int progress);
        void onError(ExtraBundle extraBundle);
    }

    public static class SecUdcInitParam {
        private final CamCapability camCapability;
        private final RestorationType restorationType;

        public SecUdcInitParam(CamCapability camCapability, RestorationType restorationType) {
            this.camCapability = camCapability;
            this.restorationType = restorationType;
        }

        public CamCapability getCamCapability() { return this.camCapability; }

        public RestorationType getRstorationType() { return this.restorationType; }

        @Override
        public String toString() {
            // The capability is printed as its identity hash in hex, not its contents. Locale.UK
            // fixes the formatting. A null restorationType makes name() throw
            // NullPointerException.
            return String.format(Locale.UK, "SecUdcInitParam - camCapability(%s), restorationType(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)), restorationType.name());
        }
    }

    public SecUdcNodeBase(int nodeId, CLog.Tag tag, boolean forcedLog) {
        super(nodeId, tag, forcedLog);
    }

    /**
     * Does nothing by default, so a node that does not override it ignores any new capability.
     */
    public void reconfigure(SecUdcInitParam param) {}
}
