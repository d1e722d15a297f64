package com.samsung.android.camera.core2.processor.gppm;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.globalpostprocmgr.GPPService;

/**
 * Tells the global post-processing manager (GPPM) service what the camera's post processor is
 * doing, so that the service runs its own work around it. On READY the service may answer in the
 * given bundle with the "sec_mp_id" of the picture it wants processed first. Without the service
 * nothing is sent.
 */
public final class GppmStateManager {
    private static final CLog.Tag TAG = new CLog.Tag("GppmStateManager");

    public enum GppmState {
        /**
         * A sequence is being processed.
         */
        STARTED,
        /**
         * The post processor waits for its next sequence.
         */
        READY,
        /**
         * A sequence has ended.
         */
        STOPPED
    }

    private GppmStateManager() {
    }

    public static void updateStateTo(Context context, GppmState state) {
        updateStateTo(context, state, new Bundle());
    }

    public static void updateStateTo(Context context, GppmState state, Bundle result) {
        GPPService service = connect(context);
        if (service != null) {
            PLog.i(TAG, "updateStateTo %s", state);
            service.updateCameraState(state.name(), result);
        }
    }

    /**
     * The camera takes the device's processing power: the service holds its own work back.
     */
    public static void notifyForceStart(Context context) {
        GPPService service = connect(context);
        if (service != null) {
            service.setCameraForceStart(true);
        }
    }

    public static void notifyForceStop(Context context) {
        GPPService service = connect(context);
        if (service != null) {
            service.setCameraForceStart(false);
        }
    }

    private static GPPService connect(Context context) {
        GPPService service = new GPPService();
        try {
            service.initialize(context);
            return service;
        } catch (SsdkUnsupportedException e) {
            CLog.v(TAG, "GPPM service is not available - " + e.getMessage());
            return null;
        }
    }
}
