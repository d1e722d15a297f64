package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamDevice;

import java.util.Objects;

public interface DofMultiInfoCallback extends MakerCallback {
    void onDofMultiInfoChanged(Long requestSequence, DofMultiInfo dofMultiInfo, CamDevice camDevice);

    /**
     * To give notifications for DOF multi settings.
     */
    class DofMultiInfo {
        /**
         * Values are stored exactly as passed; the arrays are shared with the caller.
         */
        private Integer mAfState;
        private int[] mDofMultiInfo;
        private int[] mDofMultiData;

        public DofMultiInfo(Integer afState, int[] dofMultiInfo, int[] dofMultiData) {
            mAfState = afState;
            mDofMultiInfo = dofMultiInfo;
            mDofMultiData = dofMultiData;
        }

        /**
         * Check whether DofMultiInfoCallback is required to send or not.
         *
         * @param afState current AF state value
         * @param dofMultiInfo dof multi info
         *
         * @return true when the AF state is accepted and the status entry of dofMultiInfo is 1, otherwise false
         */
        public static boolean isDofMultiInfoCallbackRequired(Integer afState, int[] dofMultiInfo) {
            // A null array never triggers the callback, and no entry is read.
            if (dofMultiInfo == null) {
                return false;
            }

            // Only FOCUSED_LOCKED or ACTIVE_SCAN qualify; Objects.equals makes a null afState give
            // false instead of throwing. The status entry must equal 1, and an array shorter than
            // 3 entries throws ArrayIndexOutOfBoundsException.
            if ((Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) ||
                    Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN))
                    && (1 == dofMultiInfo[DOF_MULTI_INFO_INDEX_STATUS])) {
                return true;
            }
            return false;
        }

        // index of the status entry in dof multi info
        private static final int DOF_MULTI_INFO_INDEX_STATUS = 2;
    }
}
