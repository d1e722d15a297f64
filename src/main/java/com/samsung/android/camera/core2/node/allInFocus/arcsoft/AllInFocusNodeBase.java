/*
 * Shared base for the all-in-focus nodes. It maps the processor's process type to a native runtime
 * variant and defines the parameter holder the subclass sends alongside face info. It also
 * declares the error callback interface.
 */
package com.samsung.android.camera.core2.node.allInFocus.arcsoft;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class AllInFocusNodeBase extends MultiFrameNodeBase {

    /**
     * Native runtime variant. getTypeId gives the integer passed to the native init command: 0 for
     * NORMAL and 1 for LITE.
     */
    public enum RuntimeType {

        NORMAL(0),
        LITE(1),
        ;

        private final int typeId;

        RuntimeType(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    /**
     * Mutable holder that the subclass fills field by field; toString produces the text the
     * subclass logs before sending it.
     */
    public static class AllInFocusCaptureParam {
        public int jpegOrientation;
        public int centerDepth;
        public int planeAngle;
        public long firstTimeStamp;

        public AllInFocusCaptureParam() {
        }

        public AllInFocusCaptureParam(int jpegOrientation, int centerDepth, int planeAngle, long firstTimeStamp) {
            this.jpegOrientation = jpegOrientation;
            this.centerDepth = centerDepth;
            this.planeAngle = planeAngle;
            this.firstTimeStamp = firstTimeStamp;
        }

        @Override
        public String toString() {
            return "AllInFocusCaptureParam{" +
                    "jpegOrientation=" + jpegOrientation +
                    ", centerDepth=" + centerDepth +
                    ", planeAngle=" + planeAngle +
                    ", firstTimeStamp=" + firstTimeStamp +
                    '}';
        }
    }

    public AllInFocusNodeBase(int nodeId, CLog.Tag tag, boolean enableActiveMode) {
        super(nodeId, tag, enableActiveMode);
    }

    /**
     * Only PROCESS_TYPE_POST_PROCESS selects NORMAL. Every other value, including the immediate
     * type the subclass defaults to, gives LITE.
     */
    public RuntimeType getRuntimeType(int processType) {
        if (processType == ExtraBundle.PROCESS_TYPE_POST_PROCESS) {
            return RuntimeType.NORMAL;
        }
        return RuntimeType.LITE;
    }

    /**
     * Node Callback
     */
    public interface NodeCallback {
        /**
         * Called on error
         *
         * @param extraBundle For extra info
         */
        void onError(ExtraBundle extraBundle);
    }
}
