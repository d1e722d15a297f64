package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.exception.CamDeviceException;

/**
 * Precondition checks of CamDevice operations: a missing session, builder, reader or surface is
 * reported as a CamDeviceException of the given type.
 */
final class CamDeviceChecker {
    private CamDeviceChecker() {
    }

    static void checkNotNull(Object object, CamDeviceException.Type type) throws CamDeviceException {
        if (object == null) {
            throw new CamDeviceException(type);
        }
    }

    static void checkNotNull(Object object, CamDeviceException.Type type, String message) throws CamDeviceException {
        if (object == null) {
            throw new CamDeviceException(type, message);
        }
    }

    /**
     * The object is required only when it is needed, for example a reader whose request count
     * is positive.
     */
    static void checkNotNull(boolean needed, Object object, CamDeviceException.Type type) throws CamDeviceException {
        if (needed) {
            checkNotNull(object, type);
        }
    }
}
