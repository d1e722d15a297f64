package com.samsung.android.camera.core2.exception;

import android.hardware.camera2.CameraAccessException;
import android.util.AndroidException;

/**
 * The framework's form of CameraAccessException. The reason uses the same codes
 * (CameraAccessException.CAMERA_DISABLED, CAMERA_DISCONNECTED, CAMERA_ERROR, CAMERA_IN_USE,
 * MAX_CAMERAS_IN_USE), so callers can hand it on as a camera error.
 */
public class CamAccessException extends AndroidException {
    private final int mReason;

    public CamAccessException(int reason, String message) {
        super(message);
        mReason = reason;
    }

    public CamAccessException(int reason, Throwable cause) {
        super(cause.getMessage(), cause);
        mReason = reason;
    }

    public CamAccessException(CameraAccessException cause) {
        this(cause.getReason(), cause);
    }

    /**
     * A missing permission or a policy that forbids the camera: reported as CAMERA_DISABLED.
     */
    public CamAccessException(SecurityException cause) {
        this(CameraAccessException.CAMERA_DISABLED, cause);
    }

    public final int getReason() {
        return mReason;
    }
}
